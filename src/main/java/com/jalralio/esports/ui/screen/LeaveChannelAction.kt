/*
 * Asks the server to take the current user out of a conversation and toasts the result.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.ui.common.toast

/** Leave current channel, then close this panel. */
internal suspend fun leaveChannelAction(
    context: Context,
    convNo: String,
    onLeft: () -> Unit,
    onDismiss: () -> Unit,
) {
    try {
        apiCall { ApiClient.service.imLeave(jsonBody("conv_no" to convNo)) }
        toast(context, "已退出频道")
        // The panel is dismissed before onLeft runs; on ApiException neither callback runs and the
        // panel stays open.
        onDismiss()
        onLeft()
    } catch (e: ApiException) {
        toast(context, e.message ?: "退出失败")
    }
}
