/*
 * Forwards the order id to ApiClient.service.cancelOrder and returns its result.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun cancelOrderCall(id: Int) =
    ApiClient.service.cancelOrder(id)
