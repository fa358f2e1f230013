/*
 * Shows one order from the hall as a scrollable stack of cards, with a bar pinned to the bottom
 * for sharing or taking the order. The order comes from BoardDetailViewModel: load runs when the
 * screen opens, and the screen reads loading, order, error, busy and flash back from the model
 * while it recomposes. The share and confirm-dialog flags are local UI state held here, not in the
 * model. Confirming the dialog calls accept, and the callback passed to it shows a toast and then
 * leaves the screen. The private helpers at the end draw the section titles, the key/value grid
 * and the customer avatar.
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.jalralio.esports.core.net.str
import com.jalralio.esports.share.ShareContent
import com.jalralio.esports.share.ShareLinks
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.GhostButton
import com.jalralio.esports.ui.common.GlassDialog
import com.jalralio.esports.ui.common.LuyiTopBar
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.ShareSheet
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * 订单大厅详情页：
 *   · 上方信息卡列表：订单信息、订单详情（KV 网格）、玩法备注（有才显示）、接单须知
 *   · 底部吸底栏：左「分享订单」(ghost)、右「立即抢单」(primary)
 *   · 分享走 ShareSheet，分享内容按订单标题+游戏+价格+时限拼接
 *   · 「立即抢单」先弹「确认接单」对话框（订单/价格/押金/提示），确认后接单
 */
@Composable
fun BoardDetailScreen(
    orderId: Int,
    onBack: () -> Unit,
    model: BoardDetailViewModel = viewModel(),
) {
    // The context is captured here during composition because the toast calls run inside effects
    // and click lambdas, which cannot read LocalContext themselves.
    val context = LocalContext.current
    // Both flags are remembered, so they survive recomposition. They start false each time the
    // screen enters composition.
    var shareOpen by remember { mutableStateOf(false) }
    var askAccept by remember { mutableStateOf(false) }

    // Keyed on orderId, so load runs once for each id. Passing a different id cancels this effect
    // and loads again.
    LaunchedEffect(orderId) { model.load(orderId) }
    // Keyed on the message itself. When flash is non-null it is toasted and cleared. Clearing it
    // changes the key, so the effect restarts with null and does nothing, which lets a later
    // message show even if its text is the same.
    LaunchedEffect(model.flash) {
        model.flash?.let { toast(context, it); model.flash = null }
    }

    // One read of order serves the whole body, so the branches below can smart-cast it after their
    // null checks.
    val d = model.order
    // Stays null until an order is loaded, and in that case the ShareSheet at the bottom is not
    // composed at all.
    val shareContent: ShareContent? = d?.let { o ->
        val priceStr = "¥${o.price_amount}"
        val gameName = o.game?.name.orEmpty()
        // A deadline of zero or less gives an empty string, which the filter on the next line then
        // drops.
        val deadline = if (o.deadline_hours > 0) "${o.deadline_hours} 小时" else ""
        // Worked example: game "A", price 30 and 0 hours give desc "A · ¥30". With no game and 12
        // hours it gives "¥30 · 12 小时". The price part is never blank, so desc is never empty.
        val subParts = listOf(gameName, priceStr, deadline).filter { it.isNotBlank() }
        ShareContent(
            title = "「${o.title}」代练订单",
            desc = subParts.joinToString(" · "),
            link = ShareLinks.order(o.id),
            thumb = o.game?.icon.orEmpty(),
        )
    }

    // A Box is used so that the bottom bar can be aligned over the column's lower edge instead of
    // taking space in it.
    Box(Modifier.fillMaxSize().background(LuyiColor.bg), contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxSize()) {
            LuyiTopBar("订单详情", onBack = onBack)
            // Loading is checked first, so the spinner wins even if an order is already held. With
            // no order, the model's error text is shown, or the default text if that is null.
            when {
                model.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                d == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(model.error ?: "订单已被抢或不存在", color = LuyiColor.textSecondary, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 32.dp))
                        Spacer(Modifier.height(14.dp))
                        GhostButton("返回大厅", onClick = onBack, modifier = Modifier.width(150.dp))
                    }
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = LuyiDimen.pageH, top = 12.dp, end = LuyiDimen.pageH, bottom = 96.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    /* ───── 卡片 1：订单信息（游戏 LOGO+名称+标题+规格+价格）───── */
                    item {
                        // Both values become empty when the order has no game. The logo and the
                        // name line below fall back on that.
                        val gameName = d.game?.name.orEmpty()
                        val iconUrl = d.game?.icon.orEmpty()
                        // The card radius is passed as the Dp's float value truncated to Int.
                        // Padding 0 is passed because each card's inner Row or Column sets its own
                        // padding.
                        CardX(radius = LuyiDimen.radiusSmall.value.toInt(), padding = 0) {
                            Row(
                                Modifier.padding(horizontal = 12.dp, vertical = 14.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // 游戏 LOGO（56×56 圆角 16）—— icon 有值就拉图，否则首字母占位
                                Box(
                                    modifier = Modifier.size(56.dp).clip(RoundedCornerShape(16.dp)).background(LuyiColor.primarySoft),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // With a blank URL the logo shows the first character of the
                                    // trimmed game name, or "游" when the name is blank too.
                                    if (iconUrl.isBlank()) {
                                        Text(
                                            gameName.trim().take(1).ifBlank { "游" },
                                            color = LuyiColor.primary, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                                        )
                                    } else {
                                        // Crop fills the whole 56dp box, and the rounded clip on
                                        // the parent Box trims the corners.
                                        AsyncImage(
                                            model = iconUrl, contentDescription = gameName,
                                            contentScale = ContentScale.Crop,
                                            modifier = Modifier.fillMaxSize(),
                                        )
                                    }
                                }
                                Spacer(Modifier.width(12.dp))
                                // 中间文字列：游戏名 / 标题 / 规格
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        gameName.ifBlank { "代练订单" },
                                        color = LuyiColor.textSecondary, fontSize = 12.sp, maxLines = 1,
                                    )
                                    Spacer(Modifier.height(3.dp))
                                    Text(
                                        d.title, color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                                        maxLines = 2, overflow = TextOverflow.Ellipsis, lineHeight = 18.sp,
                                    )
                                    Spacer(Modifier.height(3.dp))
                                    // The spec line prefers the game note. For example, an empty
                                    // order_type with note "x" gives "代练 · x". With no note it
                                    // falls back to hours, so 12 gives "代练 · 12 小时" and 0 gives
                                    // "代练 · 0 小时".
                                    val gameNoteShort = str(d.extra, "game_note").trim()
                                        .takeIf { it.isNotBlank() }?.let { "${d.order_type.ifBlank { "代练" }} · $it" }
                                        ?: "${d.order_type.ifBlank { "代练" }} · ${d.deadline_hours} 小时"
                                    Text(
                                        "规格：$gameNoteShort", color = LuyiColor.textSecondary, fontSize = 12.sp, maxLines = 1,
                                    )
                                }
                                Spacer(Modifier.width(8.dp))
                                // 右：发单人头像 + 数量 + 价格
                                Column(horizontalAlignment = Alignment.End) {
                                    // At size 28 the fallback initial is drawn at 28 × 0.4 =
                                    // 11.2sp.
                                    CustomerAvatar(
                                        d.customer?.avatar.orEmpty(),
                                        d.customer?.nickname.orEmpty(),
                                        28,
                                    )
                                    Spacer(Modifier.height(8.dp))
                                    // A count of 0 or a negative count is shown as "×1".
                                    Text(
                                        "×${d.game_count.coerceAtLeast(1)}",
                                        color = LuyiColor.textSecondary, fontSize = 12.sp,
                                    )
                                    Spacer(Modifier.height(3.dp))
                                    Text(
                                        "¥${d.price_amount}", color = LuyiColor.primary, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                                        lineHeight = 22.sp,
                                    )
                                }
                            }
                        }
                    }
                    /* ───── 卡片 2：订单详情（KV 网格）───── */
                    item {
                        CardX(radius = LuyiDimen.radiusSmall.value.toInt(), padding = 0) {
                            Column(Modifier.padding(horizontal = 12.dp, vertical = 12.dp)) {
                                DetailSection("订单详情")
                                // 取不到的字段显示 "—"
                                val nickname = str(d.extra, "role_name", "nickname", "booster_nickname").ifBlank { "—" }
                                val serverLine = str(d.extra, "game_node", "game_partition").trim()
                                // The node text is split on runs of dash, em dash, underscore,
                                // slash or whitespace. "a-b_c" gives server "a" and area "b - c",
                                // "a" alone gives area "—", and a blank line gives server "无".
                                val parts = serverLine.split(Regex("[-—_/\\s]+")).filter { it.isNotBlank() }
                                val server = parts.firstOrNull().orEmpty().ifBlank { "无" }
                                val area = parts.drop(1).joinToString(" - ").ifBlank { "—" }
                                // When no label is found, the count is used instead, with the same
                                // floor of 1 as the header card; for example 0 becomes "1 局".
                                val countLabel = str(d.extra, "count_label", "duration_label").trim()
                                    .ifBlank { "${d.game_count.coerceAtLeast(1)} 局" }
                                // Only the default styling is used here. The left cell always
                                // takes the defaults, and the right cell could take a colour,
                                // weight and size.
                                KvGridRow("玩家昵称", nickname, "服务器", server)
                                Spacer(Modifier.height(8.dp))
                                KvGridRow("区服", area, "数量", countLabel)
                                Spacer(Modifier.height(12.dp))
                                DetailSection("其他信息")
                            }
                        }
                    }
                    // 有玩法备注才显示这张卡
                    val gamePlayNote = str(d.extra, "game_note").trim()
                    // Reads the same "game_note" key as the header's spec line. The card is only
                    // added to the list when that note is non-blank.
                    if (gamePlayNote.isNotBlank()) item {
                        /* ───── 卡片 3：玩法备注 ───── */
                        CardX(radius = LuyiDimen.radiusSmall.value.toInt(), padding = 0) {
                            Column(Modifier.padding(horizontal = 12.dp, vertical = 12.dp)) {
                                DetailSection("玩法备注")
                                Text(gamePlayNote, color = LuyiColor.text, fontSize = 14.sp)
                            }
                        }
                    }
                    /* ───── 卡片 4：接单须知（固定文案）───── */
                    item {
                        CardX(radius = LuyiDimen.radiusSmall.value.toInt(), padding = 0) {
                            Column(Modifier.padding(horizontal = 12.dp, vertical = 12.dp)) {
                                Text("接单须知", color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Spacer(Modifier.height(10.dp))
                                // 每条：左侧主色竖条 + 灰底文案
                                val notes = listOf(
                                    "接单后必须在 30 分钟内联系发单人",
                                    "接单后务必记得 1 小时内开始上号",
                                    "接单后不能直接取消订单（只能申请撤单）",
                                    "每天订单有限，不要给非想要订单的本人点停单",
                                    "玩家禁止在游戏中充值! 别让充值沦为别人的游戏体验!",
                                    "签到任务按优先级从上到下依次加入以上内容",
                                )
                                Column(Modifier.fillMaxWidth()) {
                                    // The first note has no top padding and each later note gets
                                    // 6dp, so the gap only falls between rows.
                                    notes.forEachIndexed { i, n ->
                                        Row(
                                            modifier = Modifier.fillMaxWidth()
                                                .padding(top = if (i == 0) 0.dp else 6.dp),
                                            verticalAlignment = Alignment.CenterVertically,
                                        ) {
                                            // The accent bar has a fixed height of 36dp whatever
                                            // the height of the note beside it. Longer wrapped
                                            // notes grow past it, and the bar stays centred
                                            // vertically.
                                            Box(
                                                modifier = Modifier.width(3.dp).height(36.dp)
                                                    .clip(RoundedCornerShape(6.dp)).background(LuyiColor.primary),
                                            )
                                            // weight(1f) gives the text box all the width the bar
                                            // leaves. Only its start corners are rounded, and the
                                            // end edge stays square.
                                            Box(
                                                modifier = Modifier.weight(1f)
                                                    .clip(RoundedCornerShape(topStart = 6.dp, bottomStart = 6.dp))
                                                    .background(Color(0xFFDADADC))
                                                    .padding(start = 10.dp, end = 12.dp, top = 10.dp, bottom = 10.dp),
                                            ) {
                                                Text(
                                                    n, color = LuyiColor.text, fontSize = 13.sp, lineHeight = 18.sp,
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A small trailing item adds 2dp on top of the list's own bottom padding.
                    item { Spacer(Modifier.height(2.dp)) }
                }
            }
        }

        // 底部悬浮栏：分享 / 抢单，跟随导航栏留白
        if (!model.loading && d != null) {
            // Shown only when an order is loaded. It overlaps the list, which is why the list
            // reserves 96dp of bottom content padding so the last card can scroll clear of the
            // bar.
            Column(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth()
            ) {
                // A 1dp divider is drawn above the white bar.
                Box(Modifier.fillMaxWidth().height(1.dp).background(LuyiColor.line))
                // background comes before navigationBarsPadding, so the white also fills the area
                // behind the navigation bar. The inner padding then places the buttons above it.
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .background(LuyiColor.white)
                        .navigationBarsPadding()
                        .padding(horizontal = LuyiDimen.pageH, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    GhostButton("分享订单", onClick = { shareOpen = true }, modifier = Modifier.weight(1f))
                    // The button's loading state follows model.busy while the accept call is
                    // running. Its only action is to open the confirm dialog.
                    PrimaryButton("立即抢单", onClick = { askAccept = true }, loading = model.busy, modifier = Modifier.weight(1f))
                }
            }
        }
    }

    // 接单确认对话框
    val cur = model.order
    // The order is read again here. The dialog is shown only while the flag is set and an order
    // exists, so it disappears if the order becomes null.
    if (askAccept && cur != null) {
        GlassDialog(
            visible = true,
            onDismiss = { askAccept = false },
            title = "确认接单",
            cancelText = "再想想",
            confirmText = "确认接单",
            onConfirm = {
                askAccept = false
                model.accept(cur.id) {
                    // This runs only when accept invokes its callback. The dialog flag was already
                    // cleared before accept was called.
                    toast(context, "接单成功，请在「我的订单」中查看")
                    onBack()
                }
            },
        ) {
            // Fills in the order's title, price and deposit_required, followed by the same time
            // limits as the first two notes card lines.
            Text(
                "订单：${cur.title}\n价格：¥${cur.price_amount}\n接单押金：¥${cur.deposit_required}\n\n接单后请在 30 分钟内联系发单人并在 1 小时内开始上号；不能直接取消，只能申请撤单。",
            )
        }
    }

    // The sheet stays composed while there is content, and its visibility is driven only by
    // shareOpen.
    shareContent?.let {
        ShareSheet(open = shareOpen, content = it, onClose = { shareOpen = false })
    }
}

/* ── 复用工具 ── */

/** 区块小标题 */
@Composable private fun DetailSection(t: String) {
    // The 6dp bottom padding separates the title from the rows that follow it in the same Column.
    Text(
        t, color = LuyiColor.text2, fontSize = 14.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(bottom = 6.dp),
    )
}

/** 两格（双列）KV 网格行；右格可指定颜色、粗细与字号，两格间隔 12 */
@Composable
private fun KvGridRow(
    lk: String, lv: String, rk: String, rv: String,
    color: Color = LuyiColor.text, bold: Boolean = false, size: Int = 14,
) {
    // The two cells split the width equally after the 12dp gap. Long values wrap inside their own
    // half.
    Row(modifier = Modifier.fillMaxWidth()) {
        KvCell(lk, lv, modifier = Modifier.weight(1f))
        Spacer(Modifier.width(12.dp))
        KvCell(rk, rv, color, bold, size, Modifier.weight(1f))
    }
}

/** 单条 KV：灰色 key（12sp）+ 正文；空值显示 "—" */
@Composable
private fun KvCell(
    k: String, v: String, color: Color = LuyiColor.text,
    bold: Boolean = false, size: Int = 14,
    modifier: Modifier = Modifier,
) {
    // A blank value is drawn as "—", so callers can pass raw empty strings. The key text always
    // uses the secondary colour at 12sp.
    Column(modifier = modifier) {
        Text(k, color = LuyiColor.textSecondary, fontSize = 12.sp)
        Spacer(Modifier.height(3.dp))
        Text(
            if (v.isNotBlank()) v else "—",
            color = color,
            fontSize = size.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            lineHeight = 19.sp,
        )
    }
}

/** 发单人头像（圆形）：有图就加载，无图或加载失败时显示名字首字 */
@Composable
private fun CustomerAvatar(url: String, name: String, size: Int = 40) {
    // Keyed on the URL, so a new URL clears an earlier load failure and tries the image again.
    var failed by remember(url) { mutableStateOf(false) }
    Box(
        modifier = Modifier.size(size.dp).clip(CircleShape).background(LuyiColor.primarySoft),
        contentAlignment = Alignment.Center,
    ) {
        // The image is attempted only for a non-blank URL that has not failed yet. onError flips
        // the flag and recomposes into the initial.
        if (url.isNotBlank() && !failed) {
            AsyncImage(
                model = url, contentDescription = name,
                modifier = Modifier.fillMaxSize(),
                onError = { failed = true },
                contentScale = ContentScale.Crop,
            )
        } else {
            // The initial scales with the avatar: the default size 40 gives 16sp. A blank name
            // falls back to "鹿".
            Text(
                name.trim().take(1).ifBlank { "鹿" },
                color = LuyiColor.primary, fontSize = (size * 0.4f).sp, fontWeight = FontWeight.Bold,
            )
        }
    }
}
