package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

/**
 * Not wrapped in apiCall; the caller receives the raw envelope.
 */
internal suspend fun fetchMembers(active: String): ApiEnvelope<JsonElement> =
    ApiClient.service.imMembers(active)
