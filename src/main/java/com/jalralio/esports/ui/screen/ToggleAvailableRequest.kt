/*
 * Sends the requested availability flag, wrapped in AvailableReq, to the toggle endpoint and
 * returns the server's envelope; the caller picks the value.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.AvailableReq
import kotlinx.serialization.json.JsonElement

internal suspend fun toggleAvailableRequest(next: Boolean): ApiEnvelope<JsonElement> =
    ApiClient.service.toggleAvailable(AvailableReq(next))
