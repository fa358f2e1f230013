/*
 * Returns the envelope from one suspending douyinBindStatus call, leaving its payload as raw JSON.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

internal suspend fun loadDouyinStatusRequest(): ApiEnvelope<JsonElement> = ApiClient.service.douyinBindStatus()
