package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

/**
 * Thin call to the shared service; failures propagate to the caller.
 */
private suspend fun loadCancelRequest(orderId: Int) = ApiClient.service.getCancelRequest(orderId)
