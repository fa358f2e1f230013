/*
 * Lays out the action area of a pending-order card: a notice for status 9, a pay button for status
 * 0, and a cancel button for every status. It performs no request itself. Paying goes out through
 * onOpenPay with item.id. Cancelling only sets the caller-owned showCancelOrder flag, so the
 * caller decides what follows. model.busy shows the pay button's loading state and disables the
 * cancel button.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.ui.common.PageNote as Tip
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.theme.LuyiDimen

// Card content with the pending-order actions: hiring notice, pay and cancel.
@Composable
internal fun ColumnScope.OrderDetailActionsContent(
    item: OrderItem,
    model: OrderDetailViewModel,
    onOpenPay: (Int) -> Unit,
    showCancelOrder: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(LuyiDimen.cardPadding),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Status 9 gets only this notice and no pay button; the cancel button below still appears.
        if (item.status == 9) {
            Tip("已向指定打手发起接单邀请，等待打手确认。打手确认后进入「待上号」；若超时未确认，订单将自动取消并原路退款。")
        }
        if (item.status == 0) {
            val busy: Boolean = model.busy
            PrimaryButton(
                "去支付",
                loading = busy,
                onClick = { onOpenPay(item.id) }
            )
        }
        // There is no status check, so any order passed in can be cancelled. The button is
        // disabled while model.busy is true, the same flag that makes the pay button show loading.
        OutlinedButton(
            onClick = { showCancelOrder.value = true },
            modifier = Modifier.fillMaxWidth(),
            enabled = !model.busy
        ) {
            Text("取消订单")
        }
    }
}
