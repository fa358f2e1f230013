/*
 * Renders the in-service section of an order detail screen: a fixed notice, the start images when
 * there are any, and then the cancel and dispute actions. The buttons only set the caller's
 * showCancel and showDispute flags to true, so the caller owns the follow-up and the request. Both
 * buttons are disabled while vm.busy is true. While a cancel request is pending, a notice replaces
 * the cancel button.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jalralio.esports.ui.common.ImageThumbRow as ImageWrap
import com.jalralio.esports.ui.common.PageNote as Tip
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiDimen

@Composable
fun ColumnScope.CancelDisputeContent(
    startImgs: List<String>,
    cancelPending: Boolean,
    vm: OrderDetailViewModel,
    showCancel: MutableState<Boolean>,
    showDispute: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(LuyiDimen.cardPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Tip("打手正在服务中，完成后将上传完单图，届时请验收。")
        // On an empty list, both the heading and the thumbnails are left out, with no placeholder.
        if (startImgs.isNotEmpty()) {
            SectionHead("首图")
            ImageWrap(startImgs)
        }
        // While cancelPending is true, only the notice shows, so no second cancel request can
        // start from here.
        if (cancelPending) {
            Tip("撤单申请处理中，等待打手确认。", Color(0xFFE6A23C))
        } else {
            OutlinedButton(
                onClick = { showCancel.value = true },
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                enabled = !vm.busy
            ) { Text("取消订单") }
        }
        // The dispute action does not depend on cancelPending, so it stays available during a
        // pending cancel and is gated only by vm.busy.
        OutlinedButton(
            onClick = { showDispute.value = true },
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            enabled = !vm.busy
        ) { Text("仲裁申请") }
    }
}
