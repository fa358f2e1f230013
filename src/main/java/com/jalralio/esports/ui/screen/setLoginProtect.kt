/*
 * Switches login protection by passing the service a jsonBody built from the single pair "enabled"
 * to the flag, and returns its envelope.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.jsonBody

import kotlinx.serialization.json.JsonElement

internal suspend fun setLoginProtect(enabled: Boolean): ApiEnvelope<JsonElement> =
    ApiClient.service.setLoginProtect(jsonBody("enabled" to enabled))
