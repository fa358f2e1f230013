/*
 * Chooses the endpoint by side: true calls cancelRequestService, and false calls
 * cancelRequestServiceCustomer, each with the same id.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun cancelServiceCall(runnerSide: Boolean, id: Int) =
    if (runnerSide) ApiClient.service.cancelRequestService(id) else ApiClient.service.cancelRequestServiceCustomer(id)
