/*
 * Returns the envelope from one suspending clubJoined call, leaving its payload as raw JSON.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

internal suspend fun loadClubJoinedRequest(): ApiEnvelope<JsonElement> = ApiClient.service.clubJoined()
