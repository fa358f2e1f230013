/*
 * Sends an integer channel mode as the JSON field channel_mode to the club channel update call.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.jsonBody

internal suspend fun changeChannelRequest(mode: Int) =
    ApiClient.service.clubUpdateChannel(jsonBody("channel_mode" to mode))
