/*
 * Fetches the WeChat binding status through the service's wechatAppStatus call and returns the
 * envelope as is.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope

import kotlinx.serialization.json.JsonElement

internal suspend fun wechatBindStatus(): ApiEnvelope<JsonElement> =
    ApiClient.service.wechatAppStatus()
