/*
 * Asks the service to revoke the login device with the given id and returns the envelope as is.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope

import kotlinx.serialization.json.JsonElement

internal suspend fun revokeLoginDevice(id: Int): ApiEnvelope<JsonElement> =
    ApiClient.service.revokeLoginDevice(id)
