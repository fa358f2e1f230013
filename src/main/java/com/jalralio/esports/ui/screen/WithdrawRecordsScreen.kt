/*
 * Shows a paged list of withdrawal records, with each record a JSON object drawn as a card. The
 * screen calls vm.load() once on entry and calls vm.loadMore() when a scroll flag derived from the
 * list state turns true. It reads loading, error, list and paging flags from the view model. Each
 * card reads fields through the str, num and money helpers. It maps status codes locally when the
 * server sends no status text, and it hides optional rows whose values are blank.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.money
import com.jalralio.esports.core.net.num
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.KvRow
import com.jalralio.esports.ui.common.ListFooter
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.StatusChip
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.serialization.json.JsonObject

/**
 * 提现记录：
 * 分页列表 = withdraw_no/状态 + 提现金额/服务费/到账金额/方式/备注 + 时间。
 */

private fun withdrawStatusText(status: Int): String = when (status) {
    // Codes 0 and 1 both mean in progress, and any unknown code gets a generic processing label.
    1, 0 -> "提现中"
    2 -> "提现成功"
    3 -> "提现失败"
    else -> "处理中"
}

/**
 * Uses the same code grouping as withdrawStatusText, so a chip's color always matches its fallback
 * label.
 */
private fun withdrawStatusColor(status: Int) = when (status) {
    1, 0 -> LuyiColor.warning
    2 -> LuyiColor.success
    3 -> LuyiColor.danger
    else -> LuyiColor.textSecondary
}

@Composable
fun WithdrawRecordsScreen(onBack: () -> Unit, vm: WithdrawRecordsViewModel = viewModel()) {
    // The Unit key makes the first load run once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }
    LuyiPage("提现记录", onBack, scrollable = false) {
        // 滚到倒数第 2 条就预加载下一页。
        val listState = rememberLazyListState()
        val reachEnd by remember {
            derivedStateOf {
                // Gives -1 when nothing is visible. With 9 records plus the footer,
                // totalItemsCount is 10, so index 8 or higher sets the flag.
                val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
                listState.layoutInfo.totalItemsCount > 0 &&
                    lastVisible >= listState.layoutInfo.totalItemsCount - 2
            }
        }
        // The effect restarts only when reachEnd changes. Staying at the bottom therefore does not
        // call loadMore again until the flag drops and rises.
        LaunchedEffect(reachEnd) { if (reachEnd) vm.loadMore() }
        when {
            vm.loading -> LoadingBox()
            // Loading is checked first, so an old error stays hidden while a reload is running.
            vm.error != null -> ErrorBox(vm.error ?: "加载失败") { vm.load() }
            vm.list.isEmpty() -> EmptyBox("还没有提现记录")
            else -> LazyColumn(
                Modifier.fillMaxSize(), state = listState,
                contentPadding = PaddingValues(LuyiDimen.pageH, 12.dp, LuyiDimen.pageH, 16.dp),
                verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap)
            ) {
                items(vm.list) { w -> WithdrawRecordCard(w) }
                // This footer item is counted in totalItemsCount, which shifts the preload
                // threshold by one.
                item { ListFooter(vm.loadingMore, vm.hasMore, vm.list.size) }
            }
        }
    }
}

@Composable
private fun WithdrawRecordCard(w: JsonObject) {
    val status = intFromObject(w, "status")
    // A non-blank status_text from the server wins over the local mapping, but the chip color
    // always comes from the numeric code.
    val statusText = str(w, "status_text").ifBlank { withdrawStatusText(status) }
    CardX {
        Column(Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    str(w, "withdraw_no", "created_at").ifBlank { "提现记录" },
                    Modifier.weight(1f),
                    color = LuyiColor.textFaint,
                    style = MaterialTheme.typography.labelSmall
                )
                StatusChip(statusText, withdrawStatusColor(status))
            }
            Spacer(Modifier.height(8.dp))
            KvRow("提现金额", "¥" + money(num(w, "amount")))
            val fee = money(num(w, "fee"))
            // The row is hidden only when the formatted text is exactly "0.00", so this depends on
            // how money formats.
            if (fee != "0.00") KvRow("提现服务费", "-¥$fee")
            val net = money(num(w, "net_amount"))
            // The check uses the raw field, not the formatted value, so a net amount of zero still
            // shows when the key is present.
            if (str(w, "net_amount").isNotBlank()) KvRow("到账金额", "¥$net", LuyiColor.danger, bold = true)
            val channel = str(w, "channel_text", "channel")
            if (channel.isNotBlank()) KvRow("提现方式", channel)
            val remark = str(w, "remark", "fail_reason")
            if (remark.isNotBlank()) KvRow("备注", remark)
            Spacer(Modifier.height(4.dp))
            // Keeps at most the first 16 characters, which cuts a "yyyy-MM-dd HH:mm:ss" timestamp
            // down to minutes.
            Text(
                str(w, "created_at").take(16),
                color = LuyiColor.textFaint,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
