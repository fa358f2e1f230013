/*
 * Calls the service's esportsmanMe endpoint and returns its envelope, whose payload is untyped
 * JSON.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

suspend fun fetchAvailable(): ApiEnvelope<JsonElement> = ApiClient.service.esportsmanMe()
