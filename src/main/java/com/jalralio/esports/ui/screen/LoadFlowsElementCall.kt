/*
 * Fetches runner deposit flows for the given target, always passing 20 as the second argument, and
 * returns the raw envelope.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

internal suspend fun loadFlowsElementCall(target: Int): ApiEnvelope<JsonElement> =
    ApiClient.service.runnerDepositFlows(target, 20)
