/*
 * Builds a CancelRequestReq from type and reason and passes it with the id to applyCancelRequest.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.CancelRequestReq

internal suspend fun applyCancelCall(id: Int, type: String, reason: String) =
    ApiClient.service.applyCancelRequest(id, CancelRequestReq(type, reason))
