package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

/**
 * Also fixed to page 1 of 20, matching fetchBill for the same month.
 */
suspend fun fetchBillFlows(month: String): ApiEnvelope<JsonElement> = ApiClient.service.clubBillFlows(month, 1, 20)
