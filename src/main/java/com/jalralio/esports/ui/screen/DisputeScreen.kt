/*
 * Shows one dispute's summary and its negotiation messages, and lets the user send a follow-up
 * note. DisputeScreen asks DisputeViewModel to load by id, then draws a loading, error or content
 * state from the view model's fields. The content is a scrolling list, with DisputeDetail first
 * and then message bubbles, above a chat input bar. A one-shot message in the view model's flash
 * field is shown as a toast and then cleared. Helper functions turn status and verdict codes into
 * labels and colors, and format the current time.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.ChatInputBar
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.KvRow
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiTopBar
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 纠纷详情 + 补充对话。 */
@Composable
fun DisputeScreen(
    disputeId: Int,
    onBack: () -> Unit,
    viewModel: DisputeViewModel = viewModel(),
) {
    val context = LocalContext.current
    // Holds the draft typed into the input bar; remember keeps it across recompositions.
    var text by remember { mutableStateOf("") }

    // Keyed on disputeId, so the load runs again only when the id changes, not on every
    // recomposition.
    LaunchedEffect(disputeId) { viewModel.load(disputeId) }
    // Keyed on the flash value. Resetting it to null after the toast means a later identical
    // message changes the key again and shows a new toast.
    LaunchedEffect(viewModel.flash) {
        viewModel.flash?.let {
            toast(context, it)
            viewModel.flash = null
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(LuyiColor.bg).imePadding(),
    ) {
        LuyiTopBar(title = "纠纷详情", onBack = onBack)

        // Branch order matters: loading is checked first, so during a retry the old error is
        // hidden behind the spinner.
        when {
            viewModel.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                LoadingBox()
            }

            viewModel.error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The non-null assertion relies on the condition of this branch; retry reloads the
                // same id.
                ErrorBox(viewModel.error!!) { viewModel.load(disputeId) }
            }

            else -> {
                // weight(1f) lets the list take the leftover height, so the input bar stays at the
                // bottom and, with imePadding, above the keyboard.
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = LuyiDimen.pageH, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    item { DisputeDetail(viewModel) }
                    item {
                        Text("协商记录", color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    }
                    // With no messages, a placeholder item takes the place of the bubbles, and the
                    // items call below adds nothing.
                    if (viewModel.messages.isEmpty()) {
                        item { EmptyBox("暂无协商记录，补充说明后可由平台介入裁定") }
                    }
                    items(viewModel.messages) { MessageBubble(it) }
                }

                ChatInputBar(
                    value = text,
                    onValueChange = { text = it },
                    onSend = { viewModel.send(disputeId, text) { text = "" } },
                    sending = viewModel.sending,
                    placeholder = "补充说明…",
                )
            }
        }
    }
}

/** 纠纷概况：订单号、状态、原因、裁决与发起时间。 */
@Composable
private fun DisputeDetail(vm: DisputeViewModel) {
    CardX {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank order number is shown as "-".
            Text("订单 ${vm.orderNo.ifBlank { "-" }}", color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f))
            Text(vm.statusText, color = vm.statusColor, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(8.dp))
        KvRow("纠纷原因", vm.reason.ifBlank { "-" })
        // A verdict row appears only when a result exists, tinted with the same color as the
        // status.
        if (vm.result.isNotBlank()) KvRow("裁决结果", vm.result, vm.statusColor)
        if (vm.createdAt.isNotBlank()) KvRow("发起时间", vm.createdAt)
    }
}

@Composable
private fun MessageBubble(msg: DisputeMsg) {
    // Own messages sit at the right and others at the left. Each bubble spans 78% of the row
    // width.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = if (msg.isMe) Arrangement.End else Arrangement.Start) {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.78f)
                .clip(RoundedCornerShape(LuyiDimen.radius))
                .background(if (msg.isMe) LuyiColor.primarySoft else LuyiColor.white)
                .padding(horizontal = 12.dp, vertical = 10.dp),
        ) {
            Text(msg.senderLabel, color = LuyiColor.textFaint, fontSize = 11.sp)
            Spacer(Modifier.height(4.dp))
            Text(msg.content, color = LuyiColor.text, fontSize = 14.sp)
            if (msg.createdAt.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(msg.createdAt, color = LuyiColor.textFaint, fontSize = 10.sp)
            }
        }
    }
}

/**
 * Only 0 and 2 have their own labels. Any other value, such as 1 or 5, reads as in progress.
 */
internal fun disputeStatusText(status: Int): String = when (status) {
    0 -> "待处理"
    2 -> "已结案"
    else -> "处理中"
}

/**
 * Colors split further than labels: 1 gets primary, while an unknown value like 5 gets text2 even
 * though it is labeled in progress.
 */
internal fun disputeStatusColor(status: Int) = when (status) {
    0 -> LuyiColor.warning
    2 -> LuyiColor.success
    1 -> LuyiColor.primary
    else -> LuyiColor.text2
}

/**
 * An unknown verdict code is returned unchanged, so the raw code is what gets displayed.
 */
internal fun verdictText(code: String): String = when (code) {
    "refund_esportsman" -> "全额结算打手"
    "split_half" -> "各承担一半"
    "refund_customer" -> "全额退款给客户"
    else -> code
}

/**
 * Builds a new formatter on each call and uses the device's default locale and time zone, giving
 * year-month-day with 24-hour hour:minute.
 */
internal fun nowText(): String {
    val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    return fmt.format(Date())
}
