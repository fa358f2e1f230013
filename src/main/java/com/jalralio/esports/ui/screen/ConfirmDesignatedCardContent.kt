/*
 * Shows the card where a worker confirms an order the customer designated for them. It has a
 * heading, a note quoting the deposit to be frozen, and a button that calls vm.confirmDesignated
 * for this order.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.ui.common.PageNote as Tip
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiDimen

@Composable
fun ConfirmDesignatedCardContent(o: OrderItem, vm: OrderDetailViewModel, context: Context) {
    Column(Modifier.padding(LuyiDimen.cardPadding), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        SectionHead("指定单待确认")
        // The deposit is inserted from o.deposit_required as-is, so a value of 50 reads "¥50".
        Tip("客户指定你承接本单，请确认是否接单。确认后将冻结押金 ¥${o.deposit_required}，并在「待上号」状态下尽快上传开局截图；超时未确认订单将自动取消。")
        // The button is disabled and shows loading while vm.busy is true. The first lambda shows
        // each reported message as a short toast, and the trailing lambda reloads the order with
        // vm.load(o.id).
        PrimaryButton("确认接单", loading = vm.busy, enabled = !vm.busy, onClick = { vm.confirmDesignated(o.id, { m -> Toast.makeText(context, m, Toast.LENGTH_SHORT).show() }) { vm.load(o.id) } })
    }
}
