/*
 * Lists the user's orders in the Orders tab, filtered by role (orders placed or taken) and by
 * status. OrderListViewModel owns the list, total and the selected role and status, and the
 * segmented control and chip row call back into it to switch them. The screen refreshes when it
 * enters composition and on the refresh button, and shows flash messages once as toasts. Loading,
 * error, empty and list states are chosen in that order. Tapping a row passes the order id to
 * onOpen.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.core.net.orderStatusText
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.GlassChipRow
import com.jalralio.esports.ui.common.GlassSegmented
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/** 身份：1 我发的单（发单人），2 我接的单（打手）。 */
private val ORDER_ROLES = listOf(1 to "我发的单", 2 to "我接的单")

/** 状态筛选，-1 为全部。 */
private val ORDER_STATUS_FILTERS = listOf(-1, 0, 1, 9, 8, 2, 3, 4, 6, 5, 7).map { it to if (it < 0) "全部" else orderStatusText(it) }



/** 订单 Tab：按身份和状态列出我的订单，点开看详情。 */
@Composable
fun OrderListScreen(onOpen: (Int) -> Unit) {
    val context = LocalContext.current
    val vm: OrderListViewModel = viewModel()
    // Fetched each time the tab is shown, so an order placed or changed meanwhile appears.
    LaunchedEffect(Unit) { vm.refresh() }
    // The message is cleared after the toast, so the same text shows once and the effect can fire
    // again for the next one.
    LaunchedEffect(vm.flash) { vm.flash?.let { toast(context, it); vm.flash = null } }

    Column(Modifier.fillMaxSize().background(LuyiColor.bg)) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("我的订单", color = LuyiColor.text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            MiniTextButton("刷新") { vm.refresh() }
        }
        // Role and status changes go through the view model, which owns the selected values and
        // the reload.
        GlassSegmented(ORDER_ROLES, vm.role, { vm.switchRole(it) }, Modifier.padding(horizontal = LuyiDimen.pageH))
        GlassChipRow(ORDER_STATUS_FILTERS, vm.status) { vm.switchStatus(it) }
        when {
            // The spinner shows only while the list is empty, so a refresh over existing rows
            // keeps them visible.
            vm.loading && vm.list.isEmpty() -> LoadingBox()
            // An error replaces the list even if rows were loaded before.
            vm.error != null -> ErrorBox(vm.error!!) { vm.refresh() }
            vm.list.isEmpty() -> EmptyBox("暂无订单")
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = LuyiDimen.pageH, end = LuyiDimen.pageH, top = 4.dp, bottom = 96.dp),
                verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
            ) {
                // Shows the view model's total, which is stored separately from the loaded list.
                item { Text("共 ${vm.total} 单", color = LuyiColor.textSecondary, fontSize = 12.sp) }
                // Keyed by order id so rows keep their identity when the list reloads or is
                // re-filtered.
                items(vm.list, key = { it.id }) { o -> OrderRow(o) { onOpen(o.id) } }
            }
        }
    }
}

@Composable
private fun OrderRow(o: OrderItem, onClick: () -> Unit) {
    CardX(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Falls back to "游戏" when the order has no game attached.
            Text(
                "${o.game?.name ?: "游戏"} · ${o.serviceTypeName}",
                color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
            )
            Text(o.displayStatus, color = statusColor(o.status), fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
        Spacer(Modifier.height(6.dp))
        // A blank requirement shows the placeholder "无特别要求".
        Text(o.requirement.ifBlank { "无特别要求" }, color = LuyiColor.text2, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(o.order_no, color = LuyiColor.textFaint, fontSize = 11.sp, modifier = Modifier.weight(1f))
            Text("¥${o.price_amount}", color = LuyiColor.danger, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}
