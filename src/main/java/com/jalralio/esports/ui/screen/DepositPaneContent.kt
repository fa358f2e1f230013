/*
 * Renders the deposit refund pane with a heading showing the refundable amount, an amount field, a
 * note and a refund button. The button checks the entered amount against the view model's
 * refundable figure and shows a toast when a check fails. A valid request only stores the raw
 * field text in pendingRefund, so whatever observes that state performs the refund.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.core.net.money
import com.jalralio.esports.ui.common.AmountRow
import com.jalralio.esports.ui.common.GhostButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor

@Composable
internal fun DepositPaneContent(
    vm: RunnerWorkbenchViewModel,
    ctx: Context,
    refundAmt: MutableState<String>,
    pendingRefund: MutableState<String?>,
) {
    Column(Modifier, verticalArrangement = Arrangement.Top) {
        SectionHead("退回保证金", "可退回 ¥${money(vm.depRefundable)}")
        AmountRow(refundAmt.value, { refundAmt.value = it }, placeholder = "留空表示全部退回") {
            // The trailing action fills the field with the full refundable amount, or "0" when the
            // view model's value is blank.
            refundAmt.value = vm.depRefundable.ifBlank { "0" }
        }
        Text(
            "退回到账户余额；冻结中的保证金不可退回，有进行中订单时不可退回。",
            color = LuyiColor.textSecondary,
            fontSize = 12.sp,
            lineHeight = 18.sp,
            modifier = Modifier.padding(top = 9.dp),
        )
        Spacer(Modifier.height(11.dp))
        // The button is disabled while depositBusy is set.
        GhostButton("退回保证金", enabled = !vm.depositBusy) {
            // A refundable value that does not parse becomes 0.0, which the first check rejects.
            val refundable = vm.depRefundable.toDoubleOrNull() ?: 0.0
            // A blank amount means refunding everything that is refundable
            val amount = if (refundAmt.value.isBlank()) refundable else refundAmt.value.toDoubleOrNull() ?: 0.0
            // The checks run in order. For example, with 50 refundable and 80 entered, the first
            // two checks pass and the toast names 50 as the maximum.
            when {
                refundable <= 0 -> ctx.toast("当前没有可退回的保证金")
                amount <= 0 -> ctx.toast("请输入退回金额")
                amount > refundable -> ctx.toast("最多可退回 ¥${money(refundable)}")
                else -> pendingRefund.value = refundAmt.value
            }
        }
    }
}
