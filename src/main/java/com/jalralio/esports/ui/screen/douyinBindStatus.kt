/*
 * Fetches the Douyin binding status from the service and returns the envelope without unwrapping
 * its data.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope

import kotlinx.serialization.json.JsonElement

internal suspend fun douyinBindStatus(): ApiEnvelope<JsonElement> =
    ApiClient.service.douyinBindStatus()
