package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

/** Fetch the members of the active conversation. */
internal suspend fun fetchActiveMembers(active: String): ApiEnvelope<JsonElement> = ApiClient.service.imMembers(active)
