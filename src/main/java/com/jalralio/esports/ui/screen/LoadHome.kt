/*
 * Loads club home data with no parameters and returns the envelope, leaving the JSON payload for
 * callers.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

suspend fun fetchHome(): ApiEnvelope<JsonElement> = ApiClient.service.clubHome()
