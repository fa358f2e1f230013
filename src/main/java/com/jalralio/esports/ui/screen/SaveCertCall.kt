/*
 * Sends a caller-built JSON object to the game certificate save endpoint and returns the response
 * envelope without inspecting it.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal suspend fun saveCertCall(body: JsonObject): ApiEnvelope<JsonElement> =
    ApiClient.service.saveGameCert(body)
