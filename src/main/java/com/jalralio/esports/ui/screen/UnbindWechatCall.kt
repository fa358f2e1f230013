/*
 * Calls the WeChat app unbind endpoint with no body and returns its envelope unchecked.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

private suspend fun unbindWechatCall(): ApiEnvelope<JsonElement> =
    ApiClient.service.wechatAppUnbind()
