/*
 * The id is passed as the first argument and again inside the DisputeReq body with reason.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.DisputeReq

internal suspend fun disputeRequest(id: Int, reason: String) = ApiClient.service.dispute(id, DisputeReq(id, reason))
