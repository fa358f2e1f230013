/*
 * Renders the wallet agreement row and an arrowless, danger-coloured cancel row. The agreement
 * click goes straight to the caller's callback, while the cancel row's handler only shows a toast.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor

internal class PaySettingsAgreementRow(
    private val onWalletAgreement: () -> Unit,
    private val context: Context,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Remembering keyed on the callback keeps the same reference until the caller passes a new
        // one.
        val onWalletAgreementClick = remember(onWalletAgreement) { onWalletAgreement }
        ExtraRow("平台钱包功能服务协议", disabled = false, onClick = onWalletAgreementClick)

        val onCancelPay = remember(context) {
            { context.toast("注销支付暂未开放，如有需要请联系客服") }
        }
        ExtraRow(
            "注销支付",
            titleColor = LuyiColor.danger,
            showArrow = false,
            disabled = true,
            onClick = onCancelPay,
        )
    }
}
