/*
 * Confirms a designated order through apiCall, then reports the outcome to the user through msg.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.apiCall

/** 确认被指定的订单：成功时提示并执行回调，失败时提示错误信息，最后结束忙碌状态。 */
internal class ConfirmDesignatedBlock(
    private val msg: (String) -> Unit,
    private val after: () -> Unit,
    private val viewModel: OrderDetailViewModel,
    private val orderId: Int,
) {
    suspend fun run() {
        try {
            apiCall { confirmDesignatedCall(orderId) }
            msg("已确认接单")
            // after runs only if apiCall returns without throwing; an ApiException skips it.
            after()
        } catch (e: ApiException) {
            msg(e.message)
        } finally {
            // This is in finally, so busy is reset even when an exception other than ApiException
            // escapes run.
            viewModel.busy = false
        }
    }
}
