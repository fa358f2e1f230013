/*
 * Forwards an order id to runnerConfirmDesignated on ApiClient.service and returns its result.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun confirmDesignatedCall(orderId: Int) =
    ApiClient.service.runnerConfirmDesignated(orderId)
