/*
 * The id is passed on its own, while action and remark travel together in CancelHandleReq to the
 * service's handleCancelRequest.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.CancelHandleReq

internal suspend fun handleCancelRequest(id: Int, action: String, remark: String) =
    ApiClient.service.handleCancelRequest(id, CancelHandleReq(action, remark))
