/*
 * Builds the home feed as one lazy list: a brand header with a search bar and scan menu, quick
 * actions with banner and notices, a two-tab game section, an optional activity block and a
 * recommendation block. HomeScreen starts model.load() once and picks the card list, using
 * quickGames when present and games otherwise. It passes those cards, the callbacks and one shared
 * MutableState to the list builder; the game section sets that state to true and HomeScreen then
 * shows the explanation dialog. The parse helpers turn a raw JSON payload into GameRef or
 * ActivityRef lists. handleLink sends a URL either to the system browser or to a callback chosen
 * by keyword.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.jalralio.esports.R
import com.jalralio.esports.core.net.ActivityRef
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.GameRef
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.GlassDialog
import com.jalralio.esports.ui.common.GlassSegmented
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.common.StatusChip
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Maps each JSON object to a GameRef. A missing or non-numeric id becomes 0, a missing name drops
 * the entry, and a missing icon becomes an empty string. is_hot is true only when its content is
 * exactly "1" or "true": 1 gives content "1" and so true, while "yes" or a missing field gives
 * false.
 */
internal fun parseGames(raw: String?): List<GameRef> {
    return parseList(raw) { o ->
        GameRef(
            id = (o["id"] as? JsonPrimitive)?.content?.toIntOrNull() ?: 0,
            name = (o["name"] as? JsonPrimitive)?.content ?: return@parseList null,
            icon = (o["icon"] as? JsonPrimitive)?.content ?: "",
            is_hot = listOf("1", "true").contains((o["is_hot"] as? JsonPrimitive)?.content ?: "0"),
        )
    }
}

/**
 * Same mapping rules as parseGames: an entry without a title is dropped, type defaults to
 * "normal", and banner and created_at default to empty strings.
 */
internal fun parseActivities(raw: String?): List<ActivityRef> {
    return parseList(raw) { o ->
        ActivityRef(
            id = (o["id"] as? JsonPrimitive)?.content?.toIntOrNull() ?: 0,
            title = (o["title"] as? JsonPrimitive)?.content ?: return@parseList null,
            banner = (o["banner"] as? JsonPrimitive)?.content ?: "",
            type = (o["type"] as? JsonPrimitive)?.content ?: "normal",
            created_at = (o["created_at"] as? JsonPrimitive)?.content ?: "",
        )
    }
}

/**
 * Shared parser for both list types. It accepts either a bare array `[{…}]` or an object whose
 * "list" field is an array; any other top-level shape yields an empty list. Array elements that
 * are not objects are skipped by the safe cast, and entries for which map returns null are dropped
 * through mapNotNull.
 */
private fun <T : Any> parseList(raw: String?, map: (JsonObject) -> T?): List<T> {
    // A null, blank or literal "null" payload returns an empty list before any parsing is
    // attempted.
    if (raw.isNullOrBlank() || raw == "null") return emptyList()
    return try {
        // Any exception from parseToJsonElement or from map is caught below, so malformed input
        // gives an empty list rather than a crash.
        when (val el = ApiClient.json.parseToJsonElement(raw)) {
            is JsonArray -> el.mapNotNull { (it as? JsonObject)?.let(map) }
            is JsonObject -> (el["list"] as? JsonArray)?.mapNotNull { (it as? JsonObject)?.let(map) } ?: emptyList()
            else -> emptyList()
        }
    } catch (_: Exception) {
        emptyList()
    }
}

/**
 * 用户首页：品牌头 → 快捷入口 → 热门游戏 → 活动 → 平台热门服务。
 */
@Composable
fun HomeScreen(
    onGoAccept: () -> Unit,
    onSearch: () -> Unit = {},
    onGames: () -> Unit = {},
    onPublish: (Int) -> Unit = {},
    onGameZone: (Int) -> Unit = {},
    onActivities: () -> Unit = {},
    onRecommendClubs: () -> Unit = {},
    onRecommendRunners: () -> Unit = {},
    onClubDetail: (Int) -> Unit = {},
    onEsportsmanDetail: (Int) -> Unit = {},
    onScan: () -> Unit = {},
    onTradeGuide: () -> Unit = {},
    model: HomeViewModel = viewModel(),
) {
    // The context is handed to the list builder, which passes it on to the banner and quick-action
    // block.
    val context = LocalContext.current
    // Keyed on Unit, load runs once each time HomeScreen enters composition; recompositions do not
    // repeat it.
    LaunchedEffect(Unit) { model.load() }

    // The MutableState object itself is kept, not just its value, so the list builder can write
    // the same flag that this function reads below.
    val showRecommendState = remember { mutableStateOf(false) }
    var showRecommend by showRecommendState
    // The dialog is composed only while the flag is true. Dismissing it resets the flag, so
    // visible can stay fixed at true.
    if (showRecommend) {
        GlassDialog(
            visible = true,
            onDismiss = { showRecommend = false },
            title = "推荐说明",
            confirmText = "知道了",
        ) {
            // The 360dp height cap together with the vertical scroll keeps long policy text inside
            // the dialog.
            Column(Modifier.fillMaxWidth().heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
                // When quickPolicy is blank, a default explanation of heat-based versus
                // habit-based recommendation is shown.
                Text(model.quickPolicy.ifBlank { "当前按平台热度为你推荐游戏，登录并产生下单记录后将按你的习惯个性推荐。" }, color = LuyiColor.text2, fontSize = 14.sp)
                Spacer(Modifier.height(10.dp))
                Text("可在 设置 → 个性化推送与服务 中关闭个性化推荐", color = LuyiColor.textSecondary, fontSize = 13.sp)
            }
        }
    }

    // quickGames carry a reason and take priority. The plain games fallback passes an empty
    // reason, which OrderBigCard replaces with "立即下单" and OrderSmallCard simply hides.
    val recommended: List<OrderCard> = if (model.quickGames.isNotEmpty()) {
        model.quickGames.map { OrderCard(it.id, it.name, it.icon, it.isHot, it.reason) }
    } else {
        model.games.map { OrderCard(it.id, it.name, it.icon, it.is_hot, "") }
    }

    // The content builder takes its callbacks by position. The Int-taking navigation callbacks are
    // wrapped as Any?-taking lambdas that cast back to Int; 110dp of bottom padding stays below
    // the last block.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(LuyiColor.bg),
        contentPadding = PaddingValues(bottom = 110.dp),
        content = HomeScreenLazyListContent(
            model, onSearch, onScan, context, onGoAccept, onGames, onActivities, onTradeGuide,
            recommended, { onGameZone(it as Int) }, showRecommendState,
            onRecommendClubs, onRecommendRunners, { onClubDetail(it as Int) }, { onEsportsmanDetail(it as Int) },
            onPublish,
        ),
    )
}

/**
 * HomeScreen called with a restart's composer (HomeScreenComposable): the callbacks come in
 * HomeScreen's parameter order.
 */
internal fun homeScreenContent(
    onGoAccept: () -> Unit, onSearch: () -> Unit, onGames: () -> Unit,
    onPublish: (Any?) -> Unit, onGameZone: (Any?) -> Unit,
    onActivities: () -> Unit, onRecommendClubs: () -> Unit, onRecommendRunners: () -> Unit,
    onClubDetail: (Any?) -> Unit, onEsportsmanDetail: (Any?) -> Unit,
    onScan: () -> Unit, onTradeGuide: () -> Unit,
    viewModel: HomeViewModel, changed: Int, changedRest: Int, defaults: Int, composer: Composer, force: Int,
) {
    // The Any?-typed callbacks are rewrapped into the Int-typed shape that HomeScreen expects. The
    // changed, changedRest and defaults arguments are not read here.
    val content: @Composable () -> Unit = {
        HomeScreen(onGoAccept, onSearch, onGames, { onPublish(it) }, { onGameZone(it) }, onActivities, onRecommendClubs,
            onRecommendRunners, { onClubDetail(it) }, { onEsportsmanDetail(it) }, onScan, onTradeGuide, viewModel)
    }
    // The composable lambda is invoked directly with the supplied composer and with force as its
    // second argument.
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(composer, force)
}

/** HomeScreen 的列表内容（HomeScreenLazyListContent 按首次使用的顺序转入各回调）。 */
internal fun homeScreenLazyListContent(
    viewModel: HomeViewModel, onSearch: () -> Unit, onScan: () -> Unit, context: Context,
    onGoAccept: () -> Unit, onGames: () -> Unit, onActivities: () -> Unit, onTradeGuide: () -> Unit,
    items: List<*>, onGameZone: (Any?) -> Unit, state: MutableState<Boolean>,
    onRecommendClubs: () -> Unit, onRecommendRunners: () -> Unit, onClubDetail: (Any?) -> Unit, onEsportsmanDetail: (Any?) -> Unit,
    scope: LazyListScope,
    onPublish: (Int) -> Unit = {},
) {
    // The item order is fixed: header, quick actions, games, optional activities, then the
    // recommendation block. The header's publish button always calls onPublish with 0.
    val model = viewModel
    // items arrives untyped; anything that is not an OrderCard is dropped, so the game section
    // sees only cards.
    val recommended = items.filterIsInstance<OrderCard>()
    // Delegates to the state shared with HomeScreen; writing true here opens the dialog composed
    // there.
    var showRecommend by state
    // Every block is a separate lazy item, so blocks are composed only when they scroll into view.
    with(scope) {
        // 品牌头
        item { HomeHeader(onSearch = onSearch, onScan = onScan, onPublish = { onPublish(0) }) }
        // 快捷入口
        item {
            // Banner, notices and the four entry tiles all render inside this single lazy item.
            QuickActions(
                model = model,
                context = context,
                onGoAccept = onGoAccept,
                onGames = onGames,
                onActivities = onActivities,
                onTradeGuide = onTradeGuide,
            )
        }
        // 热门游戏
        item {
            // onSwitchPolicy only raises the shared flag; the dialog content itself comes from
            // model.quickPolicy in HomeScreen.
            GameList(
                model = model,
                cards = recommended,
                onGameZone = onGameZone,
                onAll = onGames,
                onSwitchPolicy = { showRecommend = true },
                onGoAccept = onGoAccept,
            )
        }
        // 活动区块（有活动时才显示）
        if (model.activities.isNotEmpty()) {
            // The activity item is added only when the model already holds activities at the time
            // the list content is built.
            item { ActivitySection(model = model) }
        }
        // 平台热门服务
        item { HotSection(model = model, onRecommendClubs = onRecommendClubs, onRecommendRunners = onRecommendRunners, onClubDetail = onClubDetail, onEsportsmanDetail = onEsportsmanDetail) }
    }
}

// ── 区块 ───────────────────────────────────────────────────────────────

/** 品牌头：应用名 + 发布需求 + 扫一扫菜单，下方搜索框（点开搜索页）。 */
@Composable
internal fun HomeHeader(onSearch: () -> Unit, onScan: () -> Unit, onPublish: () -> Unit = {}) {
    // Open or closed state of the dropdown, remembered for as long as the header stays composed.
    // The plus icon opens it and onDismissRequest closes it.
    val scanMenu = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH).padding(top = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) makes the title take the spare width, which pushes the publish button and
            // the plus icon to the right edge.
            Text(stringResource(R.string.app_name), color = LuyiColor.text, fontSize = 20.sp,
                fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
            MiniTextButton("发布需求", onPublish)
            Spacer(Modifier.width(8.dp))
            Box {
                Icon(Icons.Default.Add, contentDescription = "更多", tint = LuyiColor.text,
                    modifier = Modifier.size(26.dp).clickable { scanMenu.value = true })
                // The menu content is built from onScan and the same state object, so the content
                // can read or change the open flag.
                DropdownMenu(
                    expanded = scanMenu.value,
                    onDismissRequest = { scanMenu.value = false },
                    content = homeScreenScanMenuContent(onScan, scanMenu),
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        // The search bar is a clickable row rather than a text field; tapping anywhere on it calls
        // onSearch.
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(LuyiColor.white)
                .clickable { onSearch() }.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Default.Search, contentDescription = null, tint = LuyiColor.textFaint, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text("搜索打手 / 订单", color = LuyiColor.textFaint, fontSize = 13.sp)
        }
    }
}

/** 快捷入口：轮播（HomeBannerItem）+ 平台公告 + 四个入口。 */
@Composable
internal fun LazyItemScope.QuickActions(
    model: HomeViewModel,
    context: Context,
    onGoAccept: () -> Unit,
    onGames: () -> Unit,
    onActivities: () -> Unit,
    onTradeGuide: () -> Unit,
) {
    // Renders the banner block built by HomeBannerItem inside this LazyItemScope.
    with(HomeBannerItem(model, context, onGoAccept, onGames, onActivities, onTradeGuide)) { invoke() }
    // 公告拉取失败或为空时用兜底文案；空文案不显示
    val notices by produceState(emptyList<HomeNotice>()) { value = fetchHomeNotices() }
    // produceState starts with an empty list, so the fallback notices show at first and are
    // replaced once the fetch returns titles. The blank filter runs after ifEmpty, so a fetch that
    // returns only blank titles shows no notice row at all.
    val lines = notices.map { it.title }.ifEmpty { FALLBACK_NOTICES }.filter { it.isNotBlank() }
    if (lines.isNotEmpty()) {
        // The chip sits at the top of the row, beside a column that holds one line per notice.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH).clip(RoundedCornerShape(LuyiDimen.radius))
                .background(LuyiColor.white).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            StatusChip("公告", LuyiColor.warning)
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                // Each notice is cut to one line with an ellipsis.
                lines.forEach { Text(it, color = LuyiColor.text2, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            }
        }
    }
    // The four tiles share the width equally through weight(1f), with 8dp gaps between them.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each tile's circle shows the first character of its label, e.g. "接单大厅" gives "接".
        listOf("接单大厅" to onGoAccept, "全部游戏" to onGames, "活动中心" to onActivities, "交易指南" to onTradeGuide)
            .forEach { (label, onClick) ->
                Column(
                    Modifier.weight(1f).clip(RoundedCornerShape(LuyiDimen.radius)).background(LuyiColor.white)
                        .clickable { onClick() }.padding(vertical = 12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(Modifier.size(36.dp).clip(CircleShape).background(LuyiColor.primarySoft), contentAlignment = Alignment.Center) {
                        Text(label.take(1), color = LuyiColor.primary, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(label, color = LuyiColor.text, fontSize = 12.sp)
                }
            }
    }
}

/** 热门游戏：为你推荐（大卡 + 小卡两列）/ 热门下单（下单排行 + 服务占比）。 */
@Composable
internal fun GameList(
    model: HomeViewModel,
    cards: List<OrderCard>,
    onGameZone: (Int) -> Unit,
    onAll: () -> Unit,
    onSwitchPolicy: () -> Unit,
    onGoAccept: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("热门游戏", color = LuyiColor.text, fontSize = 16.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
            Text("全部 ›", color = LuyiColor.textSecondary, fontSize = 13.sp, modifier = Modifier.clickable { onAll() })
        }
        // Tab 0 is the personal recommendation view and tab 1 is the order ranking; a tap goes
        // through model.switchOrderTab.
        GlassSegmented(listOf(0 to "为你推荐", 1 to "热门下单"), model.orderTab, { model.switchOrderTab(it) }, Modifier.fillMaxWidth())
        if (model.orderTab == 0) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The subtitle follows model.quickPersonalized, which tells habit-based
                // recommendations apart from heat-based ones.
                Text(if (model.quickPersonalized) "按你的下单习惯推荐" else "按平台热度推荐", color = LuyiColor.textSecondary,
                    fontSize = 12.sp, modifier = Modifier.weight(1f))
                Text("推荐说明", color = LuyiColor.primary, fontSize = 12.sp, modifier = Modifier.clickable { onSwitchPolicy() })
            }
            // When there are no cards, the text depends on model.loading: "加载中…" while loading,
            // "暂无游戏" after loading.
            if (cards.isEmpty()) {
                Text(if (model.loading) "加载中…" else "暂无游戏", color = LuyiColor.textFaint, fontSize = 13.sp)
            }
            // The first card is shown large. The rest go in rows of two: with 4 cards you get the
            // big card, then cards 2 and 3 in one row, then card 4 alone.
            cards.firstOrNull()?.let { c -> OrderBigCard(c) { onGameZone(c.id) } }
            cards.drop(1).chunked(2).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    row.forEach { c -> OrderSmallCard(c, Modifier.weight(1f)) { onGameZone(c.id) } }
                    // A lone card in the last row gets a weighted spacer beside it, so it keeps
                    // half width instead of stretching.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        } else {
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(LuyiDimen.radius)).background(LuyiColor.white)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                // The ranking window comes from model.hotWindowDays.
                Text("近 ${model.hotWindowDays} 天下单排行", color = LuyiColor.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                if (model.hotGames.isEmpty()) {
                    // The empty text follows hotLoading, not loading, because the ranking has its
                    // own loading flag.
                    Text(if (model.hotLoading) "加载中…" else "暂无数据", color = LuyiColor.textFaint, fontSize = 13.sp,
                        modifier = Modifier.padding(vertical = 8.dp))
                }
                // Each ranking row is wrapped in a clickable Box that opens the game zone by g.id.
                model.hotGames.forEach { g -> Box(Modifier.clickable { onGameZone(g.id) }) { HotGameRow(g) } }
                if (model.hotServiceTypes.isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    Text("热门服务", color = LuyiColor.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    // Every service-type row calls onGoAccept; the tapped type is not passed
                    // along.
                    model.hotServiceTypes.forEach { t -> HotTypeRow(t) { onGoAccept() } }
                }
            }
        }
    }
}

/** 活动区块（HomeScreenItem）。 */
@Composable
internal fun LazyItemScope.ActivitySection(model: HomeViewModel) {
    // Renders the activity block built by HomeScreenItem in this item scope.
    with(HomeScreenItem(model)) { invoke() }
}

/** 推荐区块：俱乐部 / 达人推荐（HomeRecommendItem）。 */
@Composable
internal fun LazyItemScope.HotSection(
    model: HomeViewModel,
    onRecommendClubs: () -> Unit,
    onRecommendRunners: () -> Unit,
    onClubDetail: (Int) -> Unit,
    onEsportsmanDetail: (Int) -> Unit,
) {
    // Forwards all four callbacks unchanged to HomeRecommendItem.
    HomeRecommendItem(model, onRecommendClubs, onRecommendRunners, onClubDetail, onEsportsmanDetail)
}

/**
 * 链接跳转分发：
 * - 外部 http/https 链接用系统浏览器打开，打不开时给出提示；
 * - 内部路径按关键字映射到对应页面（如 runner/board → onGoAccept）；
 * - 无法识别的内部链接给出提示；空链接直接忽略。
 */
internal fun handleLink(
    onGoAccept: () -> Unit,
    onPublish: () -> Unit,
    onActivity: () -> Unit,
    onTradeGuide: () -> Unit,
    context: Context,
    url: String,
) {
    // Surrounding whitespace is trimmed first, so a whitespace-only URL counts as empty and is
    // ignored.
    val u = url.trim()
    if (u.isEmpty()) return
    // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity. A failure, such as no
    // app able to handle the intent, is caught and shown as a toast instead of crashing.
    if (u.startsWith("http://") || u.startsWith("https://")) {
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(u)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onFailure { toast(context, "无法打开该链接") }
        return
    }
    // Strips one leading "#" and then one leading "/", then lowercases, e.g. "#/Runner/Board"
    // becomes "runner/board".
    val key = u.removePrefix("#").removePrefix("/").lowercase()
    // The first matching branch wins, so "activity/publish" goes to onPublish rather than
    // onActivity.
    when {
        // "board" must match exactly, while "runner/board" and "jiedan" match anywhere in the key.
        key.contains("runner/board") || key == "board" || key.contains("jiedan") -> onGoAccept()
        key.contains("customer/publish") || key.contains("customer/confirm") || key.contains("publish") || key.contains("confirm") -> onPublish()
        key.contains("activity") -> onActivity()
        // Both hyphen and underscore spellings of the trade guide are accepted.
        key.contains("trade-guide") || key.contains("trade_guide") -> onTradeGuide()
        else -> toast(context, "该链接暂不支持在App内打开")
    }
}

// ── 组件 ───────────────────────────────────────────────────────────────

/** 下单大卡：左侧游戏图标 + 游戏名 + 推荐理由，右侧「找神下单 ›」 */
@Composable
internal fun OrderBigCard(card: OrderCard, onClick: () -> Unit) {
    // The shape is shared by the clip and the gradient background so that the ripple follows the
    // rounded corners.
    val shape = RoundedCornerShape(LuyiDimen.radius)
    Row(
        Modifier.fillMaxWidth().height(92.dp).clip(shape)
            .background(Brush.linearGradient(listOf(LuyiColor.primary, LuyiColor.primaryLight)))
            .clickable { onClick() }
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A size of 52 is above 40, so GameIcon uses 14dp corners.
        GameIcon(card.name, card.icon, size = 52)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(card.name, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The HOT badge appears only when card.isHot is true; for fallback cards that
                // value is GameRef.is_hot.
                if (card.isHot) {
                    Spacer(Modifier.width(6.dp))
                    Text("HOT", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Black,
                        modifier = Modifier.background(Color(0xFFFF8A00), RoundedCornerShape(4.dp))
                            .padding(horizontal = 5.dp, vertical = 1.dp))
                }
            }
            Spacer(Modifier.height(4.dp))
            // A blank reason becomes "立即下单", so the second line is never empty.
            Text(card.reason.ifBlank { "立即下单" }, color = Color.White.copy(alpha = 0.9f),
                fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.width(8.dp))
        Text("找神下单 ›", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/** 下单小卡：游戏图标 + 游戏名 + 推荐理由，整块可点 */
@Composable
internal fun OrderSmallCard(card: OrderCard, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier comes first, so its weight sets the width while the height stays fixed
    // at 56dp.
    Row(
        modifier.height(56.dp).clip(RoundedCornerShape(LuyiDimen.radius))
            .background(LuyiColor.bgSoft).clickable { onClick() }.padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A size of 32 is not above 40, so GameIcon uses 10dp corners.
        GameIcon(card.name, card.icon, size = 32)
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(card.name, color = LuyiColor.text, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // When the reason is blank, the spacer and second line are skipped and the card shows
            // only the name.
            if (card.reason.isNotBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(card.reason, color = LuyiColor.textSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** 热门游戏行：排名徽章 + 游戏名 + 单数 + 热度条 */
@Composable
internal fun HotGameRow(g: HotGame) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RankBadge(g.rank)
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(g.name, color = LuyiColor.text, fontSize = 13.sp, maxLines = 1,
                    overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                Spacer(Modifier.width(6.dp))
                Text("${g.orderCount} 单", color = LuyiColor.textSecondary, fontSize = 11.sp)
            }
            Spacer(Modifier.height(4.dp))
            // heat is divided by 100 to get the fill, e.g. 75 gives 0.75; values outside 0–100 are
            // clamped by HeatBar.
            HeatBar(g.heat / 100f)
        }
    }
}

/** 热门服务行：服务名 + 热度条 + %（竖排紧凑），整行可点 */
@Composable
internal fun HotTypeRow(type: HotServiceType, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(LuyiDimen.radiusSm))
            .clickable { onClick() }.padding(vertical = 5.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(type.label, color = LuyiColor.text, fontSize = 12.sp, maxLines = 1,
                overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            Spacer(Modifier.width(6.dp))
            // The percentage is shown as received, while the bar below uses percent / 100.
            Text("${type.percent}%", color = LuyiColor.primary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(4.dp))
        HeatBar(type.percent / 100f)
    }
}

/** 排名徽章：前三名带底色，其余中性数字 */
@Composable
private fun RankBadge(rank: Int) {
    // Ranks 1–3 get a fixed colour; any other rank, including 0 or negative values, gets null and
    // falls back to a neutral background.
    val bg = when (rank) { 1 -> LuyiColor.acceptGold; 2 -> LuyiColor.textSecondary; 3 -> Color(0xFFB87333); else -> null }
    Box(
        Modifier.size(18.dp).clip(CircleShape).background(bg ?: LuyiColor.bg),
        contentAlignment = Alignment.Center,
    ) {
        // White text is used on the coloured badges and faint text on the neutral one.
        Text(
            "$rank",
            color = if (bg != null) Color.White else LuyiColor.textFaint,
            fontSize = 10.sp, fontWeight = FontWeight.Bold,
        )
    }
}

/** 简易热度条 */
@Composable
private fun HeatBar(fraction: Float) {
    // The outer box is the full-width grey track; the inner box draws the gradient fill on top of
    // it.
    Box(Modifier.fillMaxWidth().height(3.dp).clip(RoundedCornerShape(50)).background(LuyiColor.line)) {
        // The fraction is clamped to [0, 1], so a negative value draws nothing and 1.5 fills the
        // whole track.
        Box(
            Modifier.fillMaxWidth(fraction.coerceIn(0f, 1f)).fillMaxHeight().clip(RoundedCornerShape(50))
                .background(Brush.horizontalGradient(listOf(LuyiColor.primaryLight, LuyiColor.primary))),
        )
    }
}

/** 首页推荐行：俱乐部（isClub）或达人，整行可点 */
@Composable
internal fun HomeRecRow(o: JsonObject, isClub: Boolean, onClick: () -> Unit) {
    // Clubs read "name" and runners read "nickname" from the same JsonObject through str.
    val name = if (isClub) str(o, "name") else str(o, "nickname")
    Row(
        Modifier.fillMaxWidth().clickable { onClick() }.padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(42.dp).clip(if (isClub) RoundedCornerShape(11.dp) else CircleShape).background(LuyiColor.primarySoft),
            contentAlignment = Alignment.Center,
        ) {
            val av = str(o, "avatar")
            // When there is no avatar, the first character of the name is shown, or "鹿" when the
            // name is blank.
            if (av.isNotBlank()) AsyncImage(model = av, contentDescription = name, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            else Text(name.take(1).ifBlank { "鹿" }, color = LuyiColor.primary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f, fill = false) lets a long name shrink and ellipsize so the chip stays
                // visible, without taking spare width when the name is short.
                Text(name.ifBlank { if (isClub) "俱乐部" else "达人" }, color = LuyiColor.text, fontSize = 14.sp,
                    fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
                if (isClub) {
                    Spacer(Modifier.width(6.dp))
                    // Only an accepting value of exactly 1 shows "接单中"; any other value, including
                    // a missing one, shows "暂停接单".
                    StatusChip(
                        if (intFromObject(o, "accepting") == 1) "接单中" else "暂停接单",
                        if (intFromObject(o, "accepting") == 1) LuyiColor.success else LuyiColor.textSecondary,
                    )
                } else {
                    // The runner's assess_level is uppercased, and its chip is shown only when the
                    // value is non-blank.
                    val level = str(o, "assess_level").uppercase()
                    if (level.isNotBlank()) {
                        Spacer(Modifier.width(6.dp))
                        StatusChip(level, LuyiColor.primary)
                    }
                }
            }
            Spacer(Modifier.height(3.dp))
            // A blank reason falls back to "平台推荐".
            Text(str(o, "reason").ifBlank { "平台推荐" }, color = LuyiColor.primary, fontSize = 11.sp,
                fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.width(6.dp))
        Text("›", color = LuyiColor.textFaint, fontSize = 18.sp)
    }
}

/** 游戏图标块：有 icon 用 Coil 加载，否则显示游戏名首字 */
@Composable
private fun GameIcon(name: String, icon: String, size: Int) {
    // Icons larger than 40dp get 14dp corners and smaller ones get 10dp.
    Box(
        Modifier.size(size.dp).clip(RoundedCornerShape(if (size > 40) 14.dp else 10.dp)).background(LuyiColor.bgSoft),
        contentAlignment = Alignment.Center,
    ) {
        // With no icon URL, the first character of the name is shown; an empty name leaves the box
        // blank.
        if (icon.isNotBlank()) {
            AsyncImage(model = icon, contentDescription = name, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        } else {
            Text(name.take(1), color = LuyiColor.primary, fontWeight = FontWeight.Bold)
        }
    }
}
