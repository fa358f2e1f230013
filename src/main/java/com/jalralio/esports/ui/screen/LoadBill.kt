/*
 * Requests the club bill for the given month string, with the trailing arguments fixed at 1 and
 * 20.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

suspend fun fetchBill(month: String): ApiEnvelope<JsonElement> = ApiClient.service.clubBill(month, 1, 20)
