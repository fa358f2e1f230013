/*
 * Wraps type and reason in a CancelRequestReq body and passes it, with the id, to the customer's
 * cancel-request endpoint on ApiClient.service.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.CancelRequestReq

internal suspend fun applyCancelByCustomerCall(id: Int, type: String, reason: String) =
    ApiClient.service.applyCancelRequestByCustomer(id, CancelRequestReq(type, reason))
