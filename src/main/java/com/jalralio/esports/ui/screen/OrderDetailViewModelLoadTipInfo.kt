/*
 * Fetches tip information for an order id from ApiClient's service.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun loadTipElementRequest(id: Int) = ApiClient.service.orderTipInfo(id)
