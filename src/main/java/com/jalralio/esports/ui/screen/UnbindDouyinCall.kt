/*
 * Wraps the service's Douyin unbind endpoint as a suspend call.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.jsonBody
import kotlinx.serialization.json.JsonElement

/**
 * Sends purpose as the only JSON field and returns the envelope as is, unchecked.
 */
private suspend fun unbindDouyinCall(purpose: String): ApiEnvelope<JsonElement> =
    ApiClient.service.douyinUnbind(jsonBody("purpose" to purpose))
