/*
 * Calls the service's confirmOrder endpoint with the given id.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun confirmOrderRequest(id: Int) = ApiClient.service.confirmOrder(id)
