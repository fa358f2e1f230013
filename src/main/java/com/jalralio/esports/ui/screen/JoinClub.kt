/*
 * Sends a club join request for the given id and returns the response envelope.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

suspend fun joinRequest(id: Int): ApiEnvelope<JsonElement> = ApiClient.service.clubJoin(id)
