package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

/**
 * Thin call to the shared service; failures propagate to the caller.
 */
private suspend fun loadOrderDetail(orderId: Int) = ApiClient.service.orderDetail(orderId)
