/*
 * Runs the search screen: a keyword field, a two-way switch between runners (tab 0) and orders
 * (tab 1), and a saved search history, all held in SearchViewModel. History is loaded once on
 * entry, and a search runs only when the button, a history chip or a tab switch asks for it. The
 * body picks one state in a fixed order: history before any search, then loading, error, no
 * results and finally a lazy list of RunnerCard or OrderCard items whose taps report an id to the
 * caller.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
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
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.Chip
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.GlassSegmented
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.StatusChip
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/** 搜索页：关键字 + 接手/订单切换 + 搜索历史，结果点开打手主页或订单详情。 */
@Composable
fun SearchScreen(
    back: () -> Unit,
    onOrderClick: (Int) -> Unit,
    onEsportsmanClick: (Int) -> Unit,
) {
    val context = LocalContext.current
    val vm: SearchViewModel = viewModel()
    // LaunchedEffect keyed on Unit runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.loadHistory(context) }

    LuyiPage("搜索", onBack = back, scrollable = false) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Typing only updates the keyword through updateKeyword; the search itself waits for
            // the button.
            LuyiField(vm.keyword, vm::updateKeyword, "搜索打手昵称 / 订单需求", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            MiniTextButton("搜索") { vm.search(context) }
        }
        // Switching tabs goes through switchTab with the context, so the view model handles
        // whatever the new tab needs.
        GlassSegmented(
            listOf(0 to "接手", 1 to "订单"), vm.tab, { vm.switchTab(context, it) },
            Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH),
        )
        when {
            // History chips show only before the first search; each chip searches with its own
            // word, and the header action clears the list.
            !vm.searched -> Column(Modifier.padding(horizontal = LuyiDimen.pageH, vertical = 12.dp)) {
                if (vm.history.isNotEmpty()) {
                    SectionHead("搜索历史", "清空") { vm.clearHistory(context) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        vm.history.forEach { w -> Chip(w) { vm.searchWith(context, w) } }
                    }
                }
            }
            vm.loading -> LoadingBox()
            vm.error != null -> ErrorBox(vm.error ?: "") { vm.search(context) }
            // && binds tighter than ||, so this reads as runners empty on tab 0 or orders empty on
            // any other tab; the list for the hidden tab does not matter.
            vm.tab == 0 && vm.runners.isEmpty() || vm.tab != 0 && vm.orders.isEmpty() -> EmptyBox("没有找到相关结果")
            else -> LazyColumn(
                contentPadding = PaddingValues(horizontal = LuyiDimen.pageH, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
            ) {
                // The item parts are called from a lambda: a class can't stand in for a composable lambda.
                if (vm.tab == 0) {
                    val content = RunnerItemContent(vm.runners, onEsportsmanClick)
                    // One item per runner; content gets the item scope as this and the index.
                    items(vm.runners.size, contentType = RunnerItemContentType(RunnerItemsDefaultKey, vm.runners)) { content(this, it) }
                } else {
                    val content = OrderItemContent(vm.orders, onOrderClick)
                    items(vm.orders.size, contentType = OrderItemContentType(OrderItemsDefaultKey, vm.orders)) { content(this, it) }
                }
            }
        }
    }
}

/** 打手结果卡：昵称、信用分、擅长游戏、完单数与简介。 */
@Composable
fun RunnerCard(hit: RunnerHit, onOpen: () -> Unit) {
    CardX(onClick = onOpen) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(hit.nickname.ifBlank { "打手" }, color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            StatusChip("信用 ${hit.creditScore}", LuyiColor.primary)
        }
        if (hit.games.isNotBlank()) Text(hit.games, color = LuyiColor.textSecondary, fontSize = 12.sp)
        Text("已完成 ${hit.finishedCount} 单", color = LuyiColor.textSecondary, fontSize = 12.sp)
        if (hit.intro.isNotBlank()) Text(hit.intro, color = LuyiColor.text2, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

/** 订单结果卡：游戏与服务类型、需求、价格与下单时间。 */
@Composable
fun OrderCard(hit: OrderHit, onOpen: () -> Unit) {
    CardX(onClick = onOpen) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                listOf(hit.gameName, PUBLISH_SERVICE_TYPES.getOrElse(hit.serviceType - 1) { "" }).filter { it.isNotBlank() }.joinToString(" · "),
                color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f),
            )
            Text("¥${hit.price}", color = LuyiColor.pay, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
        if (hit.requirement.isNotBlank()) Text(hit.requirement, color = LuyiColor.text2, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // Order number and creation time share one faint line, separated by two spaces.
        Text("${hit.orderNo}  ${hit.createdAt}", color = LuyiColor.textFaint, fontSize = 11.sp)
    }
}
