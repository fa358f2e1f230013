/*
 * Returns the envelope from one suspending clubMy call, leaving its payload as raw JSON.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

internal suspend fun loadClubMyRequest(): ApiEnvelope<JsonElement> = ApiClient.service.clubMy()
