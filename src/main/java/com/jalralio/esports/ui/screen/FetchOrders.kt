/*
 * Requests club runner orders, always with the fixed arguments 1 and 20.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun fetchOrders() = ApiClient.service.clubRunnerOrders(1, 20)
