/*
 * Fetches club deposit data through the shared service and returns the response envelope without
 * parsing it.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

suspend fun fetchDeposit(): ApiEnvelope<JsonElement> = ApiClient.service.clubDeposit()
