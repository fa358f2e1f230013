/*
 * Renders the profile page for one runner. The view model loads the profile, and the screen
 * derives the header title, share content and tag list from the returned JSON object. It then lays
 * out cards for stats, work info, certified games, companion service, actions and reviews. A
 * club-owner account hides stats, games and reviews, and it swaps the order button for a
 * direct-message button that depends on a condition. One integer mode drives a game picker sheet
 * shared by the order and companion buttons: opening it fetches selectable games, and tapping one
 * passes the game id and the mode to onPickOrder.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import com.jalralio.esports.share.ShareContent
import com.jalralio.esports.share.ShareLinks
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.GhostButton
import com.jalralio.esports.ui.common.GlassBottomSheet
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.ShareIconButton
import com.jalralio.esports.ui.common.ShareSheet
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** 达人/打手主页：头像信息 / 标签 / 关注 / 下单 / 评价。 */
@Composable
fun EsportsmanScreen(
    runnerId: Int,
    onBack: () -> Unit,
    /** 约陪玩 / 指定下单：选定游戏后回调 */
    onPickOrder: (Int, Int) -> Unit = { _, _ -> },
    /** 跳俱乐部：回调 (clubId) 进入对应俱乐部主页 */
    onOpenClub: (Int) -> Unit = {},
    /** 私信：打开会话 */
    onOpenImChat: (String, String) -> Unit = { _, _ -> },
    vm: EsportsmanViewModel = viewModel(),
) {
    val context = LocalContext.current
    // This scope runs the direct-message coroutine, so the click handler does not block
    // composition and dmBusy can be reset after the call returns.
    val scope = rememberCoroutineScope()
    // 私信打开中，防连点开多会话
    var dmBusy by remember { mutableStateOf(false) }

    // Keyed on runnerId, so the profile reloads whenever the screen is reused for a different
    // runner.
    LaunchedEffect(runnerId) { vm.load(runnerId) }
    // Keyed on vm.flash: a non-null message is toasted once and then cleared. Clearing it re-runs
    // the effect with null, which does nothing, and a later message triggers a new toast.
    LaunchedEffect(vm.flash) { vm.flash?.let { toast(context, it); vm.flash = null } }

    // 分享面板开关
    var sharing by remember { mutableStateOf(false) }
    // 约陪玩 / 下单：选游戏选择器（-1 关闭，0 下单，1 约陪玩）
    val pickerModeState = remember { mutableStateOf(-1) }
    // Delegates to pickerModeState so the same state object can be handed to zoneGamesRequest
    // while the rest of the screen reads and writes a plain Int.
    var pickerMode by pickerModeState
    var zoneGames by remember { mutableStateOf<List<ZoneGameRef>>(emptyList()) }
    var zoneLoading by remember { mutableStateOf(false) }
    // 选择器开启时拉取可选游戏列表
    LaunchedEffect(pickerMode) {
        if (pickerMode < 0) return@LaunchedEffect
        zoneLoading = true
        // An ApiException yields an empty list, so the sheet shows its empty message instead of an
        // error. Other exception types are not caught here.
        zoneGames = try {
            pageList(apiCall { zoneGamesRequest(pickerModeState) }).mapNotNull { o ->
                val id = intFromObject(o, "id")
                // Rows whose id is zero or negative are dropped, so every ZoneGameRef passed on to
                // onPickOrder has a positive id.
                if (id > 0) ZoneGameRef(id, str(o, "name"), str(o, "icon_url")) else null
            }
        } catch (_: ApiException) { emptyList() }
        zoneLoading = false
    }

    // 主页标题按 TA 的身份区分
    val headerTitle = when {
        // The checks run in order. An account flagged is_club_owner gets 个人主页 even if it also has
        // a club object. Only a non-owner with a club gets 达人主页, and everyone else gets 打手主页.
        vm.data?.let { bool(it, "is_club_owner") } == true -> "个人主页"
        vm.data?.let { obj(it, "club") } != null -> "达人主页"
        else -> "打手主页"
    }

    // 分享内容（需已加载）：标题「[昵称]的达人/打手主页」，封面取头像/cover
    val shareContent: ShareContent? = vm.data?.let { dd ->
        val nick = (str(dd, "nickname")).ifBlank { "打手 #$runnerId" }
        val bioRaw = str(dd, "intro", "description")
        val held = obj(dd, "club")?.let { str(it, "name") }.orEmpty()
        // This depends on headerTitle, so it is true only for a non-owner with a club object.
        // Owners and runners without a club are both labelled 打手 in the share text.
        val isClubPerson = headerTitle == "达人主页"
        val who = if (isClubPerson) "达人" else "打手"
        ShareContent(
            "「$nick」的$headerTitle",
            bioRaw.ifBlank { "星河竞技认证${who}，点击查看主页" },
            ShareLinks.esportsman(runnerId),
            (str(dd, "avatar")).ifBlank { str(dd, "cover") },
            nick,
            bioRaw.ifBlank { "星河竞技认证$who" },
            // 角色标签：有等级显示 Lv.N；达人再带所属俱乐部
            buildString {
                // The role label is built left to right. Level 3 with club A gives "Lv.3 · A 达人".
                // Level 0 with club A gives "A 达人", because the separator is appended only when
                // something is already there.
                val lv = intFromObject(dd, "level")
                if (lv > 0) append("Lv.$lv")
                if (held.isNotBlank()) {
                    if (isNotEmpty()) append(" · "); append("$held 达人")
                }
            },
            str(dd, "avatar"),
        )
    }

    // The share icon appears only after data has loaded, because shareContent is null until then.
    LuyiPage(headerTitle, onBack, trailing = if (shareContent != null) {
        { ShareIconButton(onClick = { sharing = true }) }
    } else null) {
        // Loading wins over error, and error wins over data. A retry therefore shows the spinner
        // even if an older error or profile is still held.
        when {
            vm.loading -> LoadingBox()
            // The retry button calls the same load as the initial effect, with the current
            // runnerId.
            vm.error != null -> ErrorBox("加载失败：${vm.error}") { vm.load(runnerId) }
            else -> {
                val d = vm.data
                if (d == null) {
                    // Reached when loading finished without error but produced no object. The
                    // server gives no profile for unknown or unapproved runners.
                    EmptyBox("打手不存在或未审核通过")
                } else {
                    val isClubOwner = bool(d, "is_club_owner")
                    // 作为负责人所属俱乐部的 id，无则 0
                    val ownerClubId = obj(d, "owner_club")?.let { intFromObject(it, "id") } ?: 0
                    Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
                        // 头像/封面/统计/标签 header 大卡片
                        Box(
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(LuyiDimen.radiusLg))
                                .background(Brush.linearGradient(listOf(LuyiColor.primary, LuyiColor.primaryDeep))),
                        ) {
                            // The cover image and its darkening layer are drawn only when a cover
                            // URL exists. Otherwise the gradient background shows through behind
                            // the white text.
                            str(d, "cover").takeIf { it.isNotBlank() }?.let {
                                AsyncImage(model = it, contentDescription = null,
                                    modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop)
                                Box(Modifier.matchParentSize().background(Color(0x66000000)))
                            }
                            Column(Modifier.padding(16.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Avatar(str(d, "avatar"), str(d, "nickname"), 56)
                                    Spacer(Modifier.width(12.dp))
                                    Column(Modifier.weight(1f)) {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Text(str(d, "nickname").ifBlank { "打手 #$runnerId" },
                                                fontSize = 17.sp, fontWeight = FontWeight.Bold, color = Color.White)
                                            // 会员信息 + 等级作昵称旁标签
                                            obj(d, "member")?.let { str(it, "name", "text") }.orEmpty()
                                                .takeIf { it.isNotBlank() }?.let { t ->
                                                    Spacer(Modifier.width(6.dp)); TagChip(t)
                                                }
                                            // The level chip beside the nickname appears only for
                                            // a positive level, matching the Lv.N rule used in the
                                            // share label.
                                            intFromObject(d, "level").takeIf { it > 0 }?.let {
                                                Spacer(Modifier.width(6.dp)); TagChip("Lv.$it")
                                            }
                                        }
                                    }
                                }
                                Spacer(Modifier.height(11.dp))
                                // Club owners skip the whole stats row, so their header goes
                                // straight from the avatar row to the tags.
                                if (!isClubOwner) {
                                    // 4 格白字统计：粉丝/完成订单/接单率/评分；俱乐部主不展示
                                    Row {
                                        StatCell("粉丝", intFromObject(d, "followers_count").toString(), Modifier.weight(1f))
                                        StatCell("完成订单", intFromObject(d, "order_count").toString(), Modifier.weight(1f))
                                        StatCell("接单率", acceptRate(d), Modifier.weight(1f))
                                        StatCell("评分", ratingText(d), Modifier.weight(1f))
                                    }
                                }

                                Spacer(Modifier.height(11.dp))

                                // 标签：俱乐部主=实名/负责俱乐部；其余=考核/认证/实名/保证金/在线；另加所属俱乐部与账号异常
                                val levelTag = assessLabel(str(d, "assess_level")).takeIf { !isClubOwner && it.isNotBlank() } ?: ""
                                val debt = bool(d, "deposit_in_debt")
                                // club / owner_club 的标签文本与跳转目标
                                val cluster = obj(d, "club")
                                // Zero when there is no club object, which makes the club tag
                                // non-clickable in the target check below.
                                val clubId = cluster?.let { intFromObject(it, "id") } ?: 0
                                val clubTag = cluster?.let { str(it, "name") }.orEmpty()
                                    .takeIf { it.isNotBlank() }?.let { "$it 达人" } ?: ""
                                val ownerClubTag = obj(d, "owner_club")?.let { str(it, "name") }.orEmpty()
                                    .takeIf { it.isNotBlank() }?.let { "$it 俱乐部负责人" } ?: ""
                                // A non-owner with audit 1, realname 1, deposit "150",
                                // is_available true and club A yields 已认证, 已实名, 已缴保证金 ¥150.00, 在线,
                                // A 达人. The debt flag can append 账号异常 for either role.
                                val rawTags = buildList {
                                    if (isClubOwner) {
                                        if (intFromObject(d, "realname_status") == 1) add("已实名" to TagTone.Normal)
                                        if (ownerClubTag.isNotBlank()) add(ownerClubTag to TagTone.Normal)
                                    } else {
                                        if (intFromObject(d, "audit_status") == 1) add("已认证" to TagTone.Normal)
                                        if (intFromObject(d, "realname_status") == 1) add("已实名" to TagTone.Normal)
                                        // An unparsable or missing balance counts as 0.0, so no
                                        // deposit tag is shown rather than an error.
                                        val dep = str(d, "deposit_balance").toDoubleOrNull() ?: 0.0
                                        if (dep > 0) add("已缴保证金 ¥%.2f".format(dep) to TagTone.Normal)
                                        // Every non-owner gets exactly one availability tag,
                                        // either 在线 or 离线.
                                        add((if (bool(d, "is_available")) "在线" else "离线") to TagTone.Normal)
                                    }
                                    if (clubTag.isNotBlank()) add(clubTag to TagTone.Normal)
                                    // 账号异常=保证金欠款
                                    if (debt) add("账号异常" to TagTone.Danger)
                                }
                                // 考核标签排在最前
                                val tags = buildList {
                                    // The gold assess tag goes first, so it always starts the
                                    // first chip row when present.
                                    if (levelTag.isNotBlank()) add(levelTag to TagTone.Gold)
                                    addAll(rawTags)
                                }
                                Column(
                                    verticalArrangement = Arrangement.spacedBy(6.dp),
                                ) {
                                    // Tags wrap three per row. Seven tags give rows of 3, 3 and 1,
                                    // spaced 6dp apart both ways.
                                    tags.chunked(3).forEach { rowChips ->
                                        Row(
                                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                                        ) {
                                            rowChips.forEach { (t, tone) ->
                                                // 跳转目标：俱乐部 tag → clubId，负责人 tag → ownerClubId（均需 >0 才可点）
                                                val target: (() -> Unit)? = when {
                                                    // Tags are matched by their text. The club tag ends
                                                    // in 达人 and the owner tag ends in 俱乐部负责人, so neither
                                                    // can collide with the fixed status tags. Each opens
                                                    // its own club id only when that id is positive.
                                                    clubTag.isNotBlank() && t == clubTag && clubId > 0 -> { { onOpenClub(clubId) } }
                                                    ownerClubTag.isNotBlank() && t == ownerClubTag && ownerClubId > 0 -> { { onOpenClub(ownerClubId) } }
                                                    else -> null
                                                }
                                                // Only Normal chips receive the click target. Gold
                                                // and Danger chips are never clickable even if a
                                                // target was computed.
                                                when (tone) {
                                                    TagTone.Gold -> LevelChip(t)
                                                    TagTone.Danger -> TagChip(t, Color(0xFFFF4D4F), Color.White)
                                                    TagTone.Normal -> TagChip(t, onClick = target)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // ── 账号异常（保证金欠款）的警告说明 ──
                        if (bool(d, "deposit_in_debt")) {
                            Spacer(Modifier.height(10.dp))
                            CardX {
                                Text("查询到您已存在超时欠款未结清，该账号已被冻结，无法进行新订单邀约！打手所产生的超时金额将由俱乐部管理联系打手冻结流水进行扣除。",
                                    fontSize = 12.sp, color = LuyiColor.text2)
                            }
                        }

                        Spacer(Modifier.height(12.dp))

                        // ── 从业信息：编号/职业/月收入 ──
                        CardX {
                            Column {
                                Text("从业信息", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                                val info = listOf(
                                    "编号" to str(d, "uneed_id"),
                                    "职业" to str(d, "professional"),
                                    "月收入" to str(d, "income_month"),
                                )
                                // 3 列等分 + 列距 34；仅末列右贴齐
                                Row {
                                    // Index 2 is treated as the last column, which relies on info
                                    // holding exactly three pairs.
                                    info.forEachIndexed { i, (k, v) ->
                                        Column(
                                            Modifier.weight(1f).padding(end = if (i < 2) 34.dp else 0.dp),
                                            horizontalAlignment = if (i == 2) Alignment.End else Alignment.Start,
                                        ) {
                                            Text(k, fontSize = 11.sp, color = LuyiColor.textFaint)
                                            Text(v, fontSize = 11.sp, color = LuyiColor.primary)
                                        }
                                    }
                                }
                            }
                        }

                        // ── 认证游戏 ── 游戏 Icon 行（排除俱乐部主）
                        val certs = list(d, "game_certs")
                        // Hidden for club owners and when the certs list is empty, so no empty
                        // card is drawn.
                        if (certs.isNotEmpty() && !bool(d, "is_club_owner")) {
                            Spacer(Modifier.height(12.dp))
                            CardX {
                                Column {
                                    Text("认证游戏", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                                    Spacer(Modifier.height(10.dp))
                                    // A horizontal lazy row, so a long list of certified games
                                    // scrolls sideways inside the card rather than wrapping.
                                    androidx.compose.foundation.lazy.LazyRow(
                                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                                    ) {
                                        items(certs) { c ->
                                            val full = str(c, "zone_name", "name")
                                            Column(Modifier.width(72.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                                // 游戏 Icon 60×60 + 圆角
                                                AsyncImage(model = str(c, "zg_icon"), contentDescription = full,
                                                    modifier = Modifier.size(60.dp).clip(RoundedCornerShape(10.dp)),
                                                    contentScale = ContentScale.Crop)
                                                Spacer(Modifier.height(6.dp))
                                                Text(full, fontSize = 12.sp, color = LuyiColor.text,
                                                    maxLines = 1, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // ── 陪玩卡片：开启时可约陪玩 ──
                        val companion = obj(d, "companion")
                        // The card appears only when a companion object exists and its enabled
                        // flag is true.
                        if (companion != null && bool(companion, "enabled")) {
                            Spacer(Modifier.height(12.dp))
                            CardX {
                                Column {
                                    Text("陪玩服务", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                                    Spacer(Modifier.height(10.dp))
                                    // Setting mode 1 both opens the sheet with the companion title
                                    // and starts the game fetch through the pickerMode effect.
                                    PrimaryButton("约陪玩", Modifier.fillMaxWidth(), enabled = true) { pickerMode = 1 }
                                }
                            }
                        }

                        // ── 底部动作：关注 / 指定下单 / 私信 ──
                        Spacer(Modifier.height(16.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Disabled while vm.busy, so repeated taps cannot send overlapping
                            // follow or unfollow requests.
                            GhostButton(if (vm.following) "已关注" else "关注", Modifier.weight(1f),
                                enabled = !vm.busy) { vm.toggleFollow(runnerId) }
                            if (isClubOwner) {
                                // 俱乐部主：负责俱乐部 id 为 6 时展示私信；其他账号不展示
                                if (ownerClubId == 6) {
                                    PrimaryButton(if (dmBusy) "打开中…" else "私信", Modifier.weight(1f),
                                        enabled = !dmBusy) {
                                        // dmBusy is set before launching, so a second tap during
                                        // the call is ignored. It is reset after openDm returns,
                                        // and a null result opens no chat.
                                        dmBusy = true
                                        scope.launch {
                                            vm.openDm(runnerId)?.let { onOpenImChat(it, str(d, "nickname")) }
                                            dmBusy = false
                                        }
                                    }
                                }
                            } else {
                                // 下单：有超时欠款不可指定下单
                                PrimaryButton("指定 TA 下单", Modifier.weight(1f),
                                    enabled = !bool(d, "deposit_in_debt")) { pickerMode = 0 }
                            }
                        }

                        // ── 收到的评价（俱乐部主不展示）──
                        if (!isClubOwner) {
                            Spacer(Modifier.height(12.dp))
                            // The count shows the number of reviews the view model currently
                            // holds.
                            SectionHead("收到的评价", "${vm.reviews.size} 条")
                            if (vm.reviews.isEmpty()) {
                                CardX { Text("暂无用户评价", color = LuyiColor.textFaint, fontSize = 13.sp) }
                            } else {
                                // A spacer precedes every card except the first, giving 8dp gaps
                                // only between cards.
                                vm.reviews.forEachIndexed { i, r ->
                                    if (i > 0) Spacer(Modifier.height(8.dp)); ReviewCard(r)
                                }
                            }
                        }

                        PageNote(
                            "平台禁止未成年人使用本服务；交易请全程在平台内完成，谨防私下转账。",
                        )
                        BottomSpacer()
                    }
                }
            }
        }
    }

    // 分享底部面板
    shareContent?.let { sc -> ShareSheet(open = sharing, content = sc, onClose = { sharing = false }) }

    // 游戏选择器：约陪玩 / 指定 TA 下单，选定后回调 onPickOrder
    GlassBottomSheet(
        visible = pickerMode >= 0,
        onDismiss = { pickerMode = -1 },
        title = if (pickerMode == 1) "选择游戏 · 约陪玩" else "选择游戏 · 指定 TA 下单",
        maxHeight = 460.dp,
    ) {
        when {
            zoneLoading -> LoadingBox()
            zoneGames.isEmpty() -> EmptyBox("暂无可选游戏")
            else -> zoneGames.forEach { g ->
                Text(g.name, fontSize = 14.sp, color = LuyiColor.text,
                    modifier = Modifier.fillMaxWidth().clickable {
                        // The mode is captured before resetting to -1. Otherwise onPickOrder would
                        // receive -1 instead of 0 or 1.
                        val mode = pickerMode
                        pickerMode = -1
                        onPickOrder(g.id, mode)
                    }.padding(vertical = 12.dp))
            }
        }
    }
}

/** 头像（url 或 首字占位）。 */
@Composable
private fun Avatar(url: String, name: String, size: Int) {
    // Shows the image when a URL is given. Otherwise it shows the first character of the name, or
    // 打 for a blank name, sized size / 2.4. At 56 that is about 23.3sp.
    Box(
        Modifier.size(size.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.25f)),
        contentAlignment = Alignment.Center,
    ) {
        if (url.isNotBlank()) {
            AsyncImage(model = url, contentDescription = null,
                modifier = Modifier.size(size.dp).clip(CircleShape), contentScale = ContentScale.Crop)
        } else {
            Text(name.take(1).ifBlank { "打" }, fontSize = (size / 2.4).sp,
                fontWeight = FontWeight.Bold, color = Color.White)
        }
    }
}

/** 考核等级标签：等级代码大写（"s" → "S"），空则为空。 */
internal fun assessLabel(level: String): String = level.trim().uppercase()

/** 接单率：完成 ÷（完成+取消），无单 100%。 */
private fun acceptRate(d: kotlinx.serialization.json.JsonObject): String {
    // Completed divided by completed plus cancelled, rounded to a whole percent. 45 and 5 give
    // 90%, 2 and 1 give 67%, and 0 and 0 give 100%.
    val ok = intFromObject(d, "order_count"); val cancel = intFromObject(d, "cancel_count")
    val total = ok + cancel
    return if (total == 0) "100%" else "${Math.round(ok * 100.0 / total)}%"
}

/**
 * Formats the average to one decimal place. "4.86" shows 4.9, and a missing or unparsable value
 * shows 0.0.
 */
private fun ratingText(d: kotlinx.serialization.json.JsonObject): String {
    val r = str(d, "rating_avg").toDoubleOrNull() ?: 0.0
    return "%.1f".format(r)
}

/** 标签胶囊。onClick 非空时可点（俱乐部/负责人标签跳对应俱乐部主页）。 */
@Composable
private fun TagChip(text: String, bg: Color = Color.White.copy(alpha = 0.24f), fg: Color = Color.White, onClick: (() -> Unit)? = null) {
    // 圆角 + 半透明底
    val br = 8.dp
    // Clipping comes before background and clickable, so the tint and the touch ripple follow the
    // rounded shape. Padding comes after clickable, so the whole padded chip is tappable.
    Box(
        Modifier.clip(RoundedCornerShape(br)).background(bg)
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
            .padding(horizontal = 7.dp, vertical = 2.dp),
    ) { Text(text, color = fg, fontSize = 11.sp) }
}

/** 考核标签胶囊（金底深色字）—— 非俱乐部主。 */
@Composable
private fun LevelChip(text: String) {
    val br = 8.dp
    // Prefixes the text with 考核, so an assess label of S renders as 考核 S on the gold background.
    Box(
        Modifier.clip(RoundedCornerShape(br)).background(Color(0xFFFFB02E))
            .padding(horizontal = 7.dp, vertical = 2.dp),
    ) { Text("考核 $text", color = Color(0xFF4A3A12), fontSize = 11.sp, fontWeight = FontWeight.Bold) }
}

/** 头像信息 header 白字统计格（粉丝/完成订单/接单率/评分）。 */
@Composable
private fun StatCell(label: String, value: String, modifier: Modifier = Modifier) {
    // The value sits above a dimmer label. Callers give each cell weight 1f, so the four cells
    // share the row width equally.
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = Color.White)
        Spacer(Modifier.height(2.dp))
        Text(label, fontSize = 11.sp, color = Color.White.copy(alpha = 0.82f))
    }
}

/**
 * Score is clamped to 0..5, so a stored 7 shows as 5 and a negative value as 0. The reviewer falls
 * back to 匿名用户 when blank, and created_at is cut to at most 16 characters.
 */
@Composable
private fun ReviewCard(r: JsonObject) {
    CardX {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(str(r, "nickname", "reviewer_name").ifBlank { "匿名用户" }, fontWeight = FontWeight.Bold,
                    fontSize = 13.sp, color = LuyiColor.text, modifier = Modifier.weight(1f))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Star, null, modifier = Modifier.size(13.dp), tint = LuyiColor.acceptGold)
                    Text(" ${intFromObject(r, "score", "rating").coerceIn(0, 5)}", fontSize = 12.sp, color = LuyiColor.acceptGold)
                }
            }
            Spacer(Modifier.height(4.dp))
            Text(str(r, "content"), color = LuyiColor.text2, fontSize = 13.sp)
            Spacer(Modifier.height(4.dp))
            Text(str(r, "created_at").take(16), color = LuyiColor.textFaint, fontSize = 11.sp)
        }
    }
}
