/*
 * Loads the login devices from the service and returns its envelope without unwrapping the data.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope

import kotlinx.serialization.json.JsonElement

internal suspend fun loadLoginDevices(): ApiEnvelope<JsonElement> =
    ApiClient.service.loginDevices()
