/*
 * Fetches club wallet data through the shared service and returns the envelope with an unparsed
 * JSON payload.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

suspend fun fetchWallet(): ApiEnvelope<JsonElement> = ApiClient.service.clubWallet()
