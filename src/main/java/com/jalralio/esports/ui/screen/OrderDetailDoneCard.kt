/*
 * Renders the acceptance card for an order whose completion images have been submitted: the start
 * and done image rows, a confirm button, cancel and price-dispute triggers, and a fast-review
 * section picked by o.fast_review_status. Confirming calls vm.confirmOrder and passes a callback
 * that calls vm.load(orderId) to refresh the order. The cancel and dispute buttons only set the
 * showCancel and showDispute flags that the caller owns. While vm.busy is true, the outlined
 * buttons are disabled and the confirm button gets it as its loading flag.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.ui.common.ImageThumbRow as ImageWrap
import com.jalralio.esports.ui.common.PageNote as Tip
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

internal class OrderDetailDoneCard(
    private val startImgs: List<String>,
    private val doneImgs: List<String>,
    private val vm: OrderDetailViewModel,
    private val orderId: Int,
    private val cancelPending: Boolean,
    private val o: OrderItem,
    private val showCancel: MutableState<Boolean>,
    private val showDispute: MutableState<Boolean>,
) {
@Composable
operator fun invoke(scope: LazyItemScope) {
// The values are copied into locals so the lambdas below capture these locals rather than the card
// instance.
val startImgs = this.startImgs
val doneImgs = this.doneImgs
val vm = this.vm
val orderId = this.orderId
val cancelPending = this.cancelPending
val o = this.o
val showCancel = this.showCancel
val showDispute = this.showDispute
 Card(
 modifier = Modifier.fillMaxWidth(),
 colors = CardDefaults.cardColors(containerColor = LuyiColor.white),
 ) { Column(Modifier.padding(LuyiDimen.cardPadding)) {
 Tip("打手已提交完单图，请核对后验收；验收通过费用结算给打手。", Color(0xFFE6A23C))
 SectionHead("首图")
 ImageWrap(startImgs)
 SectionHead("完单图")
 ImageWrap(doneImgs)
 // Keying remember on vm and orderId rebuilds the click lambda only when one of them changes.
 PrimaryButton("确认验收", loading = vm.busy, onClick = remember(vm, orderId) { { vm.confirmOrder(orderId) { vm.load(orderId) } } })
 // When cancelPending is true, the cancel button is replaced by a note, so a second cancel request
 // can't be started from this card.
 if (cancelPending) {
 Tip("撤单申请处理中，等待打手确认。", Color(0xFFE6A23C))
 } else {
 OutlinedButton(
 onClick = remember { { showCancel.value = true } },
 modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
 enabled = !vm.busy,
 ) { Text("撤销订单") }
 }
 OutlinedButton(
 onClick = remember { { showDispute.value = true } },
 modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
 enabled = !vm.busy,
 ) { Text("价格有误，发起改价") }
 // Status 1 and status 2 each show a note instead of a button; any other value, such as 0, shows
 // the fast-review request button.
 when (o.fast_review_status) {
 1 -> Tip("已提交极速验收申请，客服将在 6 小时内核实后代为验收。", Color(0xFFE6A23C))
 2 -> Tip("本单已由客服完成极速验收。", Color(0xFFE6A23C))
 else ->
 OutlinedButton(
 onClick = remember(vm, orderId) { { vm.fastReview(orderId) } },
 modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
 enabled = !vm.busy,
 ) { Text("申请极速验收（6 小时未处理）") }
 }
 } }
}
}
