/*
 * Renders the deposit-payment pane: a header with the view model's wallet balance, an amount
 * field, a row of quick-pick chips and a pay button. The field, the chips and the fill-all action
 * all write the same payAmount state that the caller passes in, so the caller owns the text and
 * the chip highlight follows it. When the button is pressed, the text is parsed and checked
 * against walletNum. That leads to a toast, to setting the recharge flag, or to a call to
 * vm.payDeposit.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.core.net.money
import com.jalralio.esports.ui.common.AmountRow
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor

@Composable
internal fun DepositPaneInnerContent(
    vm: RunnerWorkbenchViewModel,
    context: Context,
    walletNum: Double,
    payAmount: MutableState<String>,
    showRecharge: MutableState<Boolean>,
) {
    Column {
        SectionHead("缴纳保证金", "账户余额 ¥" + money(vm.walletBalance))
        AmountRow(
            payAmount.value,
            { payAmount.value = it },
            "输入缴纳金额",
            {
                // Fill in the whole wallet balance, "0" when it is blank
                val walletBalance = vm.walletBalance
                payAmount.value = if (walletBalance.isBlank()) "0" else walletBalance
            },
        )
        Spacer(Modifier.height(11.dp))
        // Quick-pick amount chips
        Row(Modifier.fillMaxWidth()) {
            QUICK_AMOUNTS.forEachIndexed { index, amount ->
                val selected = payAmount.value == amount.toString()
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = if (index < QUICK_AMOUNTS.size - 1) 7.dp else 0.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(if (selected) LuyiColor.Primary else LuyiColor.PrimarySoft)
                        .clickable { payAmount.value = amount.toString() }
                        .padding(vertical = 7.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "$amount 元",
                        color = if (selected) Color.White else LuyiColor.Primary,
                        fontSize = 12.sp,
                    )
                }
            }
        }
        Spacer(Modifier.height(11.dp))
        // The button shows its loading state while vm.depositBusy is true.
        PrimaryButton("缴纳保证金", loading = vm.depositBusy, onClick = {
            val amt = payAmount.value.toDoubleOrNull() ?: 0.0
            if (amt <= 0.0) {
                toast(context, "请输入缴纳金额")
            } else if (amt > walletNum) {
                // Not enough balance: ask the user to recharge first
                showRecharge.value = true
            } else {
                // The unparsed text is passed on. The callback clears the field, which also leaves
                // no chip selected.
                vm.payDeposit(payAmount.value) {
                    payAmount.value = ""
                }
            }
        })
    }
}
