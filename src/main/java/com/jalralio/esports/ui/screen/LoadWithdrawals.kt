/*
 * Loads the club withdrawals list with no parameters and returns the envelope, whose payload is
 * untyped JSON.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

suspend fun fetchWithdrawals(): ApiEnvelope<JsonElement> = ApiClient.service.clubWithdrawals()
