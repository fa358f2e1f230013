/*
 * Calls the club channel endpoint with no arguments and returns the envelope with its untyped JSON
 * payload.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

suspend fun fetchClubChannel(): ApiEnvelope<JsonElement> = ApiClient.service.clubChannel()
