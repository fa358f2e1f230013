/*
 * Sends a member id plus a level string, passed through untrimmed, to the club assess-member
 * service call.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.jsonBody

internal suspend fun assessRequest(memberId: Int, level: String) =
    ApiClient.service.clubAssessMember(memberId, jsonBody("level" to level))
