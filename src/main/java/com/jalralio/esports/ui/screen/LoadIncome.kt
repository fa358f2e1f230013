/*
 * Requests club income for the month that the view model holds when the call runs.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

/**
 * Set incomeMonth before calling, because the month is read from the view model at call time.
 */
suspend fun loadIncome(viewModel: ClubWorkbenchViewModel): ApiEnvelope<JsonElement> = ApiClient.service.clubIncome(month = viewModel.incomeMonth)
