/*
 * Sends a tip amount and pay password for an order as a JSON body, then runs after.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.jsonBody

internal suspend fun tipOrderBlock(
    after: () -> Unit,
    id: Int,
    amount: String,
    payPassword: String
) {
    apiCall {
        ApiClient.service.tipOrder(id, jsonBody("amount" to amount, "pay_password" to payPassword))
    }
    // If apiCall throws, after is skipped and the exception reaches the caller.
    after()
}
