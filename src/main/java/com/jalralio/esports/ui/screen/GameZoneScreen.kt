/*
 * Builds an order form for one game. The user picks a channel, device, server and play, then fills
 * in ranks or a number depending on the play's widget. GameZoneViewModel holds the catalogue,
 * limits, quotes and a one-shot flash message, while the form choices live in remembered local
 * state. A debounced effect refetches limits whenever the play or its inputs change. The confirm
 * button validates the form, writes a PublishDraft into OrderDraft.data and only then calls
 * onConfirm.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.str
import com.jalralio.esports.core.net.stringList
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.Chip
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.KvRow
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.LuyiInfoCard
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.coroutines.delay
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 游戏专区：选渠道 / 设备 / 区服与玩法，按玩法填段位或数量，取平台限额作参考价，确认后带草稿去确认页。
 * shareMode 时（分享打手链接进入）订单指定给 shareRunnerId。
 */
@Composable
fun GameZoneScreen(
    gameId: Int,
    onBack: () -> Unit,
    shareRunnerId: Int = 0,
    shareMode: Boolean = false,
    onConfirm: () -> Unit,
) {
    val context = LocalContext.current
    val vm: GameZoneViewModel = viewModel()
    // Reloads the game's data whenever gameId changes.
    LaunchedEffect(gameId) { vm.load(gameId) }
    // Each flash message is shown once as a toast and then reset to null. Because the effect key
    // changes from null to the text, the same message can fire again later. This is how the
    // confirm button's validation errors reach the user.
    LaunchedEffect(vm.flash) { vm.flash?.let { toast(context, it); vm.flash = null } }

    // Channel, device and server ids start at 0. A chip shows as selected only when its id equals
    // the stored value, so nothing is selected at first unless an item has id 0.
    var channelId by remember { mutableIntStateOf(0) }
    var deviceId by remember { mutableIntStateOf(0) }
    var serverId by remember { mutableIntStateOf(0) }
    var play by remember { mutableStateOf<ZonePlay?>(null) }
    var rankFrom by remember { mutableStateOf("") }
    var rankTo by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    var option by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }

    // 玩法或其参数变化后稍等再取限额，连续输入只请求最后一次
    LaunchedEffect(play, rankFrom, rankTo, amount, option) {
        // With no play chosen, the effect clears the limits and stops without a request.
        val p = play ?: return@LaunchedEffect vm.clearLimits()
        // Any change to a key cancels the running effect during this wait. Typing "1" then "12"
        // quickly therefore sends only the request for 12.
        delay(300)
        // The parsed number feeds only the argument that matches the widget. For widget "hours",
        // 2.5 becomes hours = 2 while qty and rounds stay null. Unparsable text gives null for all
        // three, and rank_range always gives null for all three.
        val n = amount.toDoubleOrNull()
        vm.loadLimits(
            p.serviceType,
            qty = n.takeIf { p.widget == "qty" },
            hours = n?.toInt().takeIf { p.widget == "hours" },
            rounds = n?.toInt().takeIf { p.widget == "rounds" },
            insuranceSlots = null,
            from = rankFrom.ifBlank { null },
            to = rankTo.ifBlank { null },
            option = option.ifBlank { null },
        )
    }

    // A quote is picked only in share mode, and only when its esportsman_id equals shareRunnerId.
    // Otherwise quote is null.
    val quote = vm.quotes.firstOrNull { shareMode && it.int("esportsman_id") == shareRunnerId }

    LuyiPage(vm.gameName.ifBlank { "游戏专区" }, onBack = onBack) {
        when {
            vm.loading -> LoadingBox()
            vm.error != null -> ErrorBox(vm.error ?: "") { vm.load(gameId) }
            else -> Column(
                Modifier.padding(horizontal = LuyiDimen.pageH, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
            ) {
                if (shareMode && shareRunnerId > 0) {
                    // Falls back to "#" plus the id when there is no quote or its nickname is
                    // blank, e.g. "#42".
                    PageNote("本单将指定打手 ${quote?.str("nickname").orEmpty().ifBlank { "#$shareRunnerId" }} 接单", LuyiColor.primary)
                }
                // The channel and device rows are hidden when their lists are empty, while the
                // server row is always drawn.
                if (vm.channels.isNotEmpty()) ZoneChips("渠道", vm.channels.map { it.id to it.value }, channelId) { channelId = it }
                if (vm.devices.isNotEmpty()) ZoneChips("设备", vm.devices.map { it.id to it.value }, deviceId) { deviceId = it }
                ZoneChips("区服", vm.servers.map { it.id to it.value }, serverId) { serverId = it }
                // Plays are grouped by category into one chip row per group, keyed by the play's
                // index within that group. indexOf(play) is -1 in groups without the current play,
                // so only one row lights a chip. Choosing a play resets ranks, amount and option
                // so the old play's inputs never reach the limits request or the draft.
                vm.plays.groupBy { it.category }.forEach { (category, plays) ->
                    ZoneChips(category, plays.mapIndexed { i, p -> i to p.name }, plays.indexOf(play)) { i ->
                        play = plays[i]; rankFrom = ""; rankTo = ""; amount = ""; option = ""
                    }
                }
                val p = play
                if (p != null) LuyiInfoCard(p.name) {
                    // Rank names come from the rule's ranks array. The order of this list decides
                    // which rank counts as higher in the confirm checks.
                    val ranks = stringList(p.rule?.get("ranks"))
                    if (p.widget == "rank_range") {
                        // The selection is stored as rank text and mapped back with indexOf. It
                        // stays at -1, with no chip lit, until the user picks.
                        ZoneChips("初始段位", ranks.mapIndexed { i, r -> i to r }, ranks.indexOf(rankFrom)) { rankFrom = ranks[it] }
                        ZoneChips("目标段位", ranks.mapIndexed { i, r -> i to r }, ranks.indexOf(rankTo)) { rankTo = ranks[it] }
                    } else {
                        // Every widget other than rank_range gets one decimal field. Its label
                        // comes from the pricing mode and the rule's unit_label.
                        LuyiField(amount, { amount = it }, label = qtyInputLabel(zoneMode(p), p.rule.str("unit_label")),
                            keyboardType = KeyboardType.Decimal)
                    }
                    // Options are read with the keys value and name, and blank results are dropped
                    // so no empty chip appears.
                    val options = p.options.map { it.str("value", "name") }.filter { it.isNotBlank() }
                    if (options.isNotEmpty()) {
                        ZoneChips("选项", options.mapIndexed { i, o -> i to o }, options.indexOf(option)) { option = options[it] }
                    }
                    val lim = vm.limits
                    // Loading takes precedence over older limits. Prices show only when has_data
                    // is true; otherwise a hint replaces them.
                    when {
                        vm.limitLoading -> PageNote("正在计算参考价…")
                        lim != null && lim.bool("has_data") -> {
                            KvRow("参考价", "¥${lim.str("price")}", LuyiColor.pay, bold = true)
                            KvRow("平台可填价", "¥${lim.str("floor_price")} - ¥${lim.str("ceil_price")}")
                        }
                        else -> PageNote("选择完整后显示参考价")
                    }
                }
                // The note field sits outside the play card, so it shows before any play is
                // chosen.
                LuyiField(note, { note = it }, "段位、英雄等其他要求（选填）", label = "订单需求", singleLine = false, minLines = 2)
                // The public quote list is hidden in share mode. Each row shows an hourly price
                // only when companion_enabled is true, and a dash otherwise.
                if (vm.quotes.isNotEmpty() && !shareMode) LuyiInfoCard("在线打手报价") {
                    vm.quotes.forEach { q ->
                        KvRow(q.str("nickname"), if (q.bool("companion_enabled")) "¥${q.str("price")}/小时" else "—")
                    }
                }
                PrimaryButton("确认下单", Modifier.fillMaxWidth()) {
                    // The server is looked up by id at tap time. If no server has the stored id (0
                    // before any pick), the result is null and the first check fails.
                    val server = vm.servers.firstOrNull { it.id == serverId }
                    // Blank or unparsable amounts become 0.0, which fails the positive-number
                    // check for non-rank plays.
                    val n = amount.toDoubleOrNull() ?: 0.0
                    val ranks = stringList(p?.rule?.get("ranks"))
                    // Checks run in order and stop at the first failure. Each failure sets
                    // vm.flash, which the toast effect then shows.
                    when {
                        server == null -> vm.flash = "请选择区服"
                        p == null -> vm.flash = "请选择玩法"
                        p.widget == "rank_range" && (rankFrom.isBlank() || rankTo.isBlank()) -> vm.flash = "请选择初始段位与目标段位"
                        // Order is judged by position in the rule's list. With ranks [A, B, C], B
                        // to C passes, while C to B or B to B is rejected.
                        p.widget == "rank_range" && ranks.indexOf(rankTo) <= ranks.indexOf(rankFrom) -> vm.flash = "目标段位必须高于初始段位"
                        // For the hours widget, 0.5 is positive but truncates to 0 hours, so it is
                        // rejected as well.
                        p.widget != "rank_range" && (n <= 0 || p.widget == "hours" && n.toInt() <= 0) -> vm.flash = "请输入有效的${qtyInputLabel(zoneMode(p), p.rule.str("unit_label"))}"
                        else -> {
                            val lim = vm.limits
                            // A runner is designated only in share mode with a positive id. In
                            // that case valueAdded holds "designated" and the id is copied into
                            // the draft.
                            val designated = shareMode && shareRunnerId > 0
                            // The draft must be stored before onConfirm runs. serviceType maps the
                            // pricing mode: rank gives 1, hour and round give 2, and anything else
                            // gives 3.
                            OrderDraft.data = PublishDraft(
                                gameId = vm.orderGameId, gameName = vm.gameName,
                                serverId = server.id, region = "", serverName = server.value,
                                serviceType = when (zoneMode(p)) { "rank" -> 1; "hour", "round" -> 2; else -> 3 },
                                serviceTypeName = p.name,
                                rankFrom = rankFrom, rankTo = rankTo,
                                hours = if (p.widget == "hours") n.toInt() else 0,
                                valueAdded = if (designated) listOf("designated") else emptyList(),
                                designatedEsportsmanId = if (designated) shareRunnerId else 0,
                                designatedEsportsmanName = quote?.str("nickname").orEmpty(),
                                livePlatform = "", livePlatformName = "",
                                note = note.trim(), customMode = false,
                                qty = if (p.widget == "rank_range") 0.0 else n,
                                playServiceType = p.serviceType, playComponent = p.component,
                                playParams = buildJsonObject {
                                    // playParams always carries the channel, device and server
                                    // ids. Channel and device stay 0 when their rows were hidden
                                    // or never touched.
                                    put("channel_id", channelId); put("device_id", deviceId); put("server_id", server.id)
                                    // Non-rank plays store the number under the widget name
                                    // itself. For example, widget "qty" with input 3 gives qty:
                                    // 3.0.
                                    if (p.widget == "rank_range") { put("from", rankFrom); put("to", rankTo) } else put(p.widget, n)
                                    if (option.isNotBlank()) put("option", option)
                                },
                                playHasData = lim?.bool("has_data") == true,
                                floorPrice = lim?.str("floor_price").orEmpty(),
                                price = lim?.str("price").orEmpty(),
                            )
                            // Navigation happens only on this success branch, after the draft is
                            // written.
                            onConfirm()
                        }
                    }
                }
                BottomSpacer()
            }
        }
    }
}

/** 玩法控件对应的计价方式（用于数量标签与服务类型码）。 */
internal fun zoneMode(p: ZonePlay) = when (p.widget) {
    "rank_range" -> "rank"
    "hours" -> "hour"
    "rounds" -> "round"
    else -> "unit"
}

/** 标题 + 一行可横滑的单选胶囊。 */
@Composable
private fun ZoneChips(title: String, items: List<Pair<Int, String>>, selected: Int, onSelect: (Int) -> Unit) {
    // Each chip row sits under its title.
    Column {
        Text(title, color = LuyiColor.text2, fontSize = 13.sp, modifier = Modifier.padding(bottom = 6.dp))
        // The row scrolls sideways so long lists stay on one line.
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each chip reports its own id, which for plays, ranks and options is a list index.
            // Callers map that index back to the item themselves.
            items.forEach { (id, label) -> Chip(label, id == selected) { onSelect(id) } }
        }
    }
}
