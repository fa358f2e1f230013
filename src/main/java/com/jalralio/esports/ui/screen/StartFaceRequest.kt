/*
 * Starts the runner's real-name verification by posting a fixed "from" of "app", returning the
 * server's envelope unchanged.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.jsonBody
import kotlinx.serialization.json.JsonElement

internal suspend fun startFaceRequest(): ApiEnvelope<JsonElement> =
    ApiClient.service.runnerRealnameInit(jsonBody("from" to "app"))
