/*
 * Sends a member id with an action and reason, both untrimmed, to the club handle-member call.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.jsonBody

internal suspend fun handleRequest(id: Int, action: String, reason: String) =
    ApiClient.service.clubHandleMember(id, jsonBody("action" to action, "reason" to reason))
