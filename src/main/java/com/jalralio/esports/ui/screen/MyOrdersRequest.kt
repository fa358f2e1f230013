/*
 * Fetches orders as one enveloped page of order items, always passing the fixed arguments 1 and
 * -1.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.core.net.PageData

internal suspend fun myOrdersRequest(): ApiEnvelope<PageData<OrderItem>> =
    ApiClient.service.myOrders(1, -1)
