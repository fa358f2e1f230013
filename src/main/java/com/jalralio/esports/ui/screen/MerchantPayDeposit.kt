/*
 * Asks the shared API service to pay the merchant deposit and returns the untyped JSON envelope.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope

import kotlinx.serialization.json.JsonElement

internal suspend fun payDeposit(): ApiEnvelope<JsonElement> = ApiClient.service.merchantPayDeposit()
