/*
 * Builds the publish-request form and hands the draft on to the confirmation step. PublishScreen
 * loads game, server and service-type data through PublishViewModel for the given game, runner and
 * type, then edits the view model's fields directly or through its pick and toggle methods. If the
 * server supplies service types, it uses them and their pricing mode; otherwise it falls back to
 * the local PUBLISH_SERVICE_TYPES by index. Custom mode hides the type fields and value-added
 * services. "下一步" calls vm.goNext, which receives onNext.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.Chip
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.GlassSegmented
import com.jalralio.esports.ui.common.IntNumField
import com.jalralio.esports.ui.common.KvRow
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.LuyiInfoCard
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * 发布需求：选游戏、大区与服务类型，填段位 / 数量与需求，可选增值服务（指定打手、直播），
 * 动态计价的类型实时预估价格；下一步把草稿交给确认页。
 */
@Composable
fun PublishScreen(
    back: () -> Unit,
    gameId: Int,
    runnerId: Int,
    type: Int,
    onNext: () -> Unit,
    onGamesClick: () -> Unit,
) {
    val context = LocalContext.current
    val vm: PublishViewModel = viewModel()
    // Runs again whenever any of the three route arguments changes.
    LaunchedEffect(gameId, runnerId, type) { vm.load(gameId, runnerId, type) }
    LaunchedEffect(vm.flash) { vm.flash?.let { toast(context, it); vm.flash = null } }

    LuyiPage("发布需求", onBack = back) {
        when {
            vm.loading -> LoadingBox()
            // The `?: ""` only satisfies the type checker; this branch is reached only when error
            // is non-null.
            vm.error != null -> ErrorBox(vm.error ?: "") { vm.load(gameId, runnerId, type) }
            else -> Column(
                Modifier.padding(horizontal = LuyiDimen.pageH, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
            ) {
                LuyiInfoCard("游戏与大区") {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(vm.game?.name.orEmpty(), color = LuyiColor.text, fontSize = 15.sp, modifier = Modifier.weight(1f))
                        MiniTextButton("全部游戏 ›", onGamesClick)
                    }
                    // 0 is passed as the selection when no game is loaded, which matches no chip
                    // unless a game has id 0.
                    ChipRow(vm.games.map { it.id to it.name }, vm.game?.id ?: 0) { vm.selectGame(it) }
                    // Blank parts are dropped. Example: region "A" with a blank name gives "A",
                    // and both filled gives "A B".
                    ChipRow(vm.servers.map { it.id to listOf(it.region, it.name).filter(String::isNotBlank).joinToString(" ") }, vm.serverId) {
                        vm.serverId = it
                    }
                }
                LuyiInfoCard("服务类型") {
                    Chip("自定义需求", vm.customMode) { vm.customMode = !vm.customMode }
                    if (!vm.customMode) {
                        if (vm.hasDynamicTypes) {
                            // The tapped id is mapped back to its service-type object; an id not
                            // in the list does nothing.
                            ChipRow(vm.serviceTypes.map { it.id to it.name }, vm.serviceTypeId) { id ->
                                vm.serviceTypes.firstOrNull { it.id == id }?.let { vm.pickServiceType(it) }
                            }
                        } else {
                            // The fallback uses list positions as ids, so vm.serviceType is an
                            // index into PUBLISH_SERVICE_TYPES.
                            GlassSegmented(PUBLISH_SERVICE_TYPES.mapIndexed { i, t -> i to t }, vm.serviceType, vm::pickType, Modifier.fillMaxWidth())
                        }
                        TypeFields(vm)
                    }
                }
                LuyiField(vm.note, { vm.note = it }, "请描述您的需求，如段位、英雄、时间等", label = "订单需求", singleLine = false, minLines = 3)
                if (!vm.customMode) ValueAddedCard(vm)
                LuyiInfoCard("服务标准") {
                    STANDARD_RULES.forEachIndexed { i, r -> Text("${i + 1}. $r", color = LuyiColor.textSecondary, fontSize = 12.sp) }
                }
                PrimaryButton("下一步", Modifier.fillMaxWidth()) { vm.goNext(onNext) }
                BottomSpacer()
            }
        }
    }
}

/** 所选服务类型的填写项：段位区间、数量或时长，以及动态计价的预估价。 */
@Composable
private fun TypeFields(vm: PublishViewModel) {
    // Rank input applies when the dynamic pricing mode is "rank", or when the fallback type index
    // is 0.
    val byRank = if (vm.hasDynamicTypes) vm.pricingMode == "rank" else vm.serviceType == 0
    // With dynamic types but no type chosen yet, nothing is shown: no hint, no inputs, no
    // estimate.
    if (vm.hasDynamicTypes && vm.serviceTypeId <= 0) return
    if (vm.hasDynamicTypes) PageNote("计价方式：${pricingModeHint(vm.pricingMode, vm.unitLabel)}")
    when {
        byRank -> {
            Text("初始段位", color = LuyiColor.text2, fontSize = 13.sp)
            // The selected chip is found by matching rank names; if no name matches, 0 is used.
            // The callback's id always comes from vm.ranks, so `first` finds a rank.
            ChipRow(vm.ranks.map { it.id to it.name }, vm.ranks.firstOrNull { it.name == vm.rankFrom }?.id ?: 0) { id ->
                vm.pickRank(true, vm.ranks.first { it.id == id })
            }
            Text("目标段位", color = LuyiColor.text2, fontSize = 13.sp)
            ChipRow(vm.ranks.map { it.id to it.name }, vm.ranks.firstOrNull { it.name == vm.rankTo }?.id ?: 0) { id ->
                vm.pickRank(false, vm.ranks.first { it.id == id })
            }
        }
        // Non-rank dynamic types use a decimal quantity field; a blank unitLabel becomes a null
        // suffix, so no suffix is shown.
        vm.hasDynamicTypes -> LuyiField(vm.qtyText, vm::setQty, label = qtyInputLabel(vm.pricingMode, vm.unitLabel),
            keyboardType = KeyboardType.Decimal, suffix = vm.unitLabel.ifBlank { null })
        // Fallback index 1 asks for hours; other fallback indices add no field here.
        vm.serviceType == 1 -> IntNumField("服务时长（小时）", vm.hours, 0) { vm.hours = it }
    }
    // A running estimate takes precedence over a previous price, and nothing is shown when there
    // is no price yet.
    if (vm.hasDynamicTypes) when {
        vm.estLoading -> PageNote("正在估价…")
        vm.estPrice.isNotBlank() -> {
            KvRow("预估价格", "¥${vm.estPrice}", LuyiColor.pay, bold = true)
            // The range appears only when a floor value is present.
            if (vm.estFloor.isNotBlank()) KvRow("平台可填价", "¥${vm.estFloor} - ¥${vm.estCeil}")
        }
    }
}

/** 增值服务：指定打手（搜索 / 推荐 / 关注）与打手直播（选平台）。 */
@Composable
private fun ValueAddedCard(vm: PublishViewModel) {
    LuyiInfoCard("增值服务") {
        VALUE_ADDED.forEach { va ->
            val on = va.code in vm.vaSelected
            Row(verticalAlignment = Alignment.CenterVertically) {
                Chip(va.name, on) {
                    // Turning off "designated" or "live" goes through clearRunner / clearLive;
                    // every other tap toggles the code through toggleVa.
                    when {
                        on && va.code == "designated" -> vm.clearRunner()
                        on && va.code == "live" -> vm.clearLive()
                        else -> vm.toggleVa(va.code)
                    }
                }
                if (va.tag.isNotBlank()) Text("  ${va.tag}", color = LuyiColor.danger, fontSize = 12.sp)
            }
            Text(va.desc, color = LuyiColor.textFaint, fontSize = 12.sp)
            if (on && va.code == "designated") RunnerPicker(vm)
            if (on && va.code == "live") {
                // Chip ids are list indices mapped back to platform codes; no chip is highlighted
                // when the current platform matches none (index -1).
                ChipRow(LIVE_PLATFORMS.mapIndexed { i, p -> i to p.name }, LIVE_PLATFORMS.indexOfFirst { it.code == vm.livePlatform }) {
                    vm.pickLive(LIVE_PLATFORMS[it].code)
                }
            }
        }
    }
}

@Composable
private fun RunnerPicker(vm: PublishViewModel) {
    val d = vm.designated
    // Once a runner is picked, the search UI is replaced by the name and a button to remove the
    // selection.
    if (d != null) {
        KvRow("已指定打手", d.nickname)
        MiniTextButton("取消指定") { vm.clearRunner() }
        return
    }
    // The order of `tabs` must match the segment indices 0–2, because the selection is found with
    // indexOf and switchRunnerTab receives the index.
    val tabs = listOf("search", "recommend", "follow")
    GlassSegmented(listOf(0 to "搜索", 1 to "平台推荐", 2 to "我的关注"), tabs.indexOf(vm.runnerTab), vm::switchRunnerTab, Modifier.fillMaxWidth())
    // The keyword field and search button appear only on the search tab; the other tabs just show
    // vm.runnerList.
    if (vm.runnerTab == "search") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            LuyiField(vm.runnerKeyword, { vm.runnerKeyword = it }, "打手昵称", Modifier.weight(1f))
            MiniTextButton("搜索") { vm.loadRunners() }
        }
    }
    if (vm.runnerLoading) PageNote("加载中…")
    vm.runnerList.forEach { r ->
        CardX(onClick = { vm.pickRunner(r) }, padding = 10) {
            Text(r.nickname, color = LuyiColor.text, fontSize = 14.sp)
            Text("Lv.${r.level} · ${r.orderCount} 单 · 评分 ${r.ratingAvg}${if (r.available) " · 可接单" else ""}",
                color = LuyiColor.textSecondary, fontSize = 12.sp)
        }
    }
}

/** 一行可横滑的单选胶囊：items 为 (id, 文字)。 */
@Composable
private fun ChipRow(items: List<Pair<Int, String>>, selected: Int, onSelect: (Int) -> Unit) {
    // Scrolls horizontally, so long option lists stay in one row; a chip counts as selected when
    // its id equals `selected`.
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items.forEach { (id, label) -> Chip(label, id == selected) { onSelect(id) } }
    }
}
