/*
 * Builds a lazy-list card for the step where the buyer reviews the start images before service
 * begins. It shows those images or a placeholder, and offers start confirmation only once enough
 * images exist. The cancel entry is swapped for a pending notice while a cancel request is open.
 * Confirming start calls the view model directly, while cancelling only raises the caller-owned
 * showCancel flag.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalralio.esports.ui.common.ImageThumbRow as ImageWrap
import com.jalralio.esports.ui.common.PageNote as Tip
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

@Composable
fun LazyItemScope.OrderDetailCardItem(
    startImgs: List<String>,
    vm: OrderDetailViewModel,
    orderId: Int,
    cancelPending: Boolean,
    showCancel: MutableState<Boolean>
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = LuyiColor.white)
    ) {
        Column(
            modifier = Modifier.padding(LuyiDimen.cardPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The subtitle asks for two images, and the size check below enforces that.
            SectionHead("首图", "（打手须上传 2 张：游戏主页 + 仓库资产）")
            if (startImgs.isNotEmpty()) {
                ImageWrap(startImgs)
            } else {
                Text("打手尚未上传首图", color = LuyiColor.textFaint, fontSize = 13.sp)
            }
            // One image shows as a thumbnail with no confirm button, while two or more images
            // bring up the confirm button.
            if (startImgs.size >= 2) {
                // The button shows its loading state for as long as vm.busy is true.
                PrimaryButton(
                    "确认开局",
                    loading = vm.busy
                ) {
                    vm.confirmStart(orderId)
                    // In the same click, the order is loaded again right after the start
                    // confirmation is requested.
                    vm.load(orderId)
                }
            }
            // As in the in-service section, a pending cancel hides the cancel button behind a
            // notice.
            if (cancelPending) {
                Tip("撤单申请处理中，等待打手确认。", Color(0xFFE6A23C))
            } else {
                OutlinedButton(
                    onClick = { showCancel.value = true },
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                    enabled = !vm.busy
                ) { Text("取消订单") }
            }
            // This footer on start timing and cancellation shows in every state of the card.
            Tip("确认开局后服务计时开始；已接单后如需取消，请提交撤单申请，打手同意后订单取消并全额退款、退回打手押金。")
        }
    }
}
