/*
 * Fetches the cooperation status from the shared API service and returns the raw JSON envelope.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

internal suspend fun loadCooperationCall(): ApiEnvelope<JsonElement> =
    ApiClient.service.cooperationStatus()
