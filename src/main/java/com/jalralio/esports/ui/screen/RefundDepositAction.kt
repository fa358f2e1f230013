/*
 * Refunds the deposit through apiCall, then flashes a notice, calls onSuccess and reloads the
 * model; an ApiException flashes its message instead.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.jsonBody

internal suspend fun refundDepositAction(
    amount: String,
    model: RunnerWorkbenchViewModel,
    onSuccess: () -> Unit
) {
    try {
        // A blank amount sends an empty body, with no amount field at all.
        val body = if (amount.isBlank()) jsonBody() else jsonBody("amount" to amount)
        apiCall { refundDepositCall(body) }
        model.flash = "已退回余额"
        onSuccess()
        model.load()
    } catch (e: ApiException) { model.flash = e.message }
    finally { model.depositBusy = false }
}
