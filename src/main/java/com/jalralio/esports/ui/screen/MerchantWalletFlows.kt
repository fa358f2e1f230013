/*
 * Fetches wallet flows through the shared API service with a page size of 30, as untyped JSON.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope

import kotlinx.serialization.json.JsonElement

internal suspend fun loadWalletFlows(): ApiEnvelope<JsonElement> =
    ApiClient.service.walletFlows(pageSize = 30)
