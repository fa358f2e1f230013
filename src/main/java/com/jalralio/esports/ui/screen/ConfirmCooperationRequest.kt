/*
 * Sends the given type as the only field of a JSON body to cooperationConfirm, then returns that
 * call's envelope with its payload untouched as raw JSON.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.jsonBody
import kotlinx.serialization.json.JsonElement

internal suspend fun confirmCooperationRequest(type: String): ApiEnvelope<JsonElement> {
    val body = jsonBody("type" to type)
    return ApiClient.service.cooperationConfirm(body)
}
