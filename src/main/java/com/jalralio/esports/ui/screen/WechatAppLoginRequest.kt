/*
 * Wraps the WeChat app login call as a suspend function object, sending the WeChat code as the
 * only JSON field and returning the raw envelope.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.jsonBody
import kotlinx.serialization.json.JsonElement

private class WechatAppLoginRequest(private val wxCode: String): suspend () -> ApiEnvelope<JsonElement> {
  override suspend fun invoke(): ApiEnvelope<JsonElement> {
    return ApiClient.service.wechatAppLogin(jsonBody("code" to wxCode))
  }
}
