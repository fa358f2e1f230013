/*
 * Renders the card for a settled order: a completion note, a note with the tipped amount, a review
 * button and a tip button. vm.tippedAmount decides between the two tip elements. A non-blank value
 * shows the amount. A blank value, together with iAmCustomer and vm.canTip, shows the tip button
 * instead, so both never appear together. Tapping the tip button clears the caller-owned tipAmount
 * and tipPassword states before setting showTip, so whatever the caller draws from them starts
 * empty.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.ui.common.PageNote as Tip
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

// Card shown for a settled order: review entry and, for the customer, the tip entry.
@Composable
internal fun LazyItemScope.OrderDetailItemContent(
    vm: OrderDetailViewModel,
    onOpenReview: (Int) -> Unit,
    item: OrderItem,
    iAmCustomer: Boolean,
    tipAmount: MutableState<String>,
    tipPassword: MutableState<String>,
    showTip: MutableState<Boolean>
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = LuyiColor.white)
    ) {
        Column(modifier = Modifier.padding(LuyiDimen.cardPadding)) {
            Tip(
                "订单已完成结算，感谢使用。",
                LuyiColor.success
            )
            // isBlank treats an empty or whitespace-only string as no tip recorded.
            if (!vm.tippedAmount.isBlank()) {
                Tip(
                    "已打赏打手 ¥" + vm.tippedAmount,
                    LuyiColor.warning
                )
            }
            // Review has no role or busy check, so it stays enabled for either party and passes
            // only item.id.
            OutlinedButton(
                onClick = { onOpenReview(item.id) },
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp)
            ) {
                Text("评价")
            }
            if (iAmCustomer && vm.canTip && vm.tippedAmount.isBlank()) {
                // While vm.busy is true the button stays visible but disabled, so the states are
                // not reset mid-request.
                OutlinedButton(
                    onClick = {
                        tipAmount.value = ""
                        tipPassword.value = ""
                        showTip.value = true
                    },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    enabled = !vm.busy
                ) {
                    Text("打赏打手")
                }
            }
        }
    }
}
