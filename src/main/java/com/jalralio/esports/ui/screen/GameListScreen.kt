/*
 * A Compose screen that lists every game, with a search field, a hot-games card and a letter index
 * that jumps to grouped sections. GameListScreen gets GameListViewModel, calls load() once on
 * entry and picks a loading, error, empty or body view from the view model's state. The search
 * keyword lives in GameListScreen's own state: GameSearchHeader edits it and GameListBody filters
 * by it. GameListBody builds the hot list, the filtered list, the groups from groupGames and the
 * letters from indexLetters. It then maps each group's letter to its LazyColumn index so that
 * LetterIndexBar clicks can scroll to that group.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.jalralio.esports.core.net.GameRef
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.coroutines.launch

/**
 * 全部游戏：搜索条 + 热门游戏 + 分组字母直链索引条。
 * 进入该页默认无搜索词，下方即热门与按字母分组的全部游戏；
 * 输入关键词后变「搜索结果」（不显示分组），清空恢复。
 *
 * 搜索在本地进行：按游戏名（不区分大小写）包含匹配。
 */
@Composable
fun GameListScreen(
    onBack: () -> Unit,
    onPick: (Int) -> Unit,
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recomposition
    // reuses it; its loading, error and games fields drive the when below.
    val vm: GameListViewModel = viewModel()
    // 进入页面时加载全量游戏表。
    LaunchedEffect(Unit) { vm.load() }

    // The keyword is kept with remember, not in the view model, so it survives recomposition but
    // not configuration change.
    var keyword by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().background(LuyiColor.bg)) {
        GameSearchHeader(keyword, { keyword = it }, onBack)
        // Branch order matters: the spinner wins while loading even if an old error is still set,
        // and an error comes before the empty check, so a failed load offers retry instead of "no
        // games".
        when {
            vm.loading -> LoadingBox()
            // The elvis fallback is needed because a view model property cannot be smart-cast
            // after the null check; the retry lambda simply calls load() again.
            vm.error != null -> ErrorBox(vm.error ?: "加载失败") { vm.load() }
            vm.games.isEmpty() -> EmptyBox("暂无游戏")
            else -> GameListBody(vm.games, keyword, onPick)
        }
    }
}

/** 搜索条：返回 + 胶囊搜索框 + 清空。 */
@Composable
private fun GameSearchHeader(
    keyword: String,
    onKeywordChange: (String) -> Unit,
    onBack: () -> Unit,
) {
    // statusBarsPadding pushes the back row and search field below the system status bar while the
    // white background still fills behind it.
    Column(
        Modifier
            .fillMaxWidth()
            .background(LuyiColor.white)
            .statusBarsPadding()
            .padding(start = 6.dp, end = LuyiDimen.pageH, top = 4.dp, bottom = 12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A 40dp circle gives the back icon a larger tap target with a round ripple.
            Box(
                Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .clickable { onBack() },
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = LuyiColor.text) }
            Text(
                "全部游戏",
                color = LuyiColor.text,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.height(8.dp))
        // A 40dp height with a 20dp corner radius makes both ends fully round, giving the capsule
        // shape.
        Row(
            Modifier
                .fillMaxWidth()
                .height(40.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(LuyiColor.bg)
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.Search,
                null,
                Modifier.size(18.dp),
                tint = LuyiColor.textFaint,
            )
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the field all width left between the search icon and the optional
            // clear button; decorationBox shows the hint only while the keyword is empty.
            BasicTextField(
                value = keyword,
                onValueChange = onKeywordChange,
                modifier = Modifier.weight(1f),
                textStyle = TextStyle(LuyiColor.text, 14.sp),
                singleLine = true,
                cursorBrush = SolidColor(LuyiColor.primary),
                decorationBox = { inner ->
                    if (keyword.isEmpty()) Text(
                        "搜索游戏 / 段位 / 服务",
                        color = LuyiColor.textFaint,
                        fontSize = 14.sp,
                    )
                    inner()
                },
            )
            // The clear button appears only when there is text; setting the keyword to "" returns
            // the body to the grouped view.
            if (keyword.isNotEmpty()) {
                Box(
                    Modifier
                        .size(28.dp)
                        .clip(CircleShape)
                        .clickable { onKeywordChange("") },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.Close, "清空", Modifier.size(16.dp), tint = LuyiColor.textFaint)
                }
            }
        }
    }
}

/**
 * Derives every list from games and keyword with remember, so filtering and grouping rerun only
 * when those inputs change, not on each scroll or recomposition.
 */
@Composable
private fun GameListBody(
    games: List<GameRef>,
    keyword: String,
    onPick: (Int) -> Unit,
) {
    // Trimming first means a keyword of only spaces, such as "  ", counts as not searching and
    // keeps the grouped view.
    val searching = keyword.trim().isNotEmpty()

    // 热门（is_hot），最多 8 个，置顶大卡。
    val hot = remember(games) { games.filter { it.is_hot }.take(8) }
    // 搜索：按游戏名 name 包含匹配。
    val filtered = remember(keyword, games) {
        // Both sides are lowercased, so matching ignores case: " AB " becomes "ab" and matches a
        // name like "xAbc".
        val k = keyword.trim().lowercase()
        // With no keyword the original list is returned unchanged, so the head count equals the
        // full game count.
        if (k.isEmpty()) games
        else games.filter { it.name.lowercase().contains(k) }
    }
    // 非搜索态才分组 + 字母索引；搜索态为单一扁平结果列表（无分组/无索引）。
    val groups = remember(filtered, searching) {
        // While searching, groups is empty, so letters and letterToIndex are empty as well and no
        // index bar is drawn.
        if (searching) emptyList() else groupGames(filtered)
    }
    val letters = remember(groups) { indexLetters(groups) }

    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // 布局段落顺序：[热门大卡(可选)] + [头部] + [每个分组一个 item]，
    // 据此映射每个字母分组的 LazyColumn items 下标，点字母直达。
    val hotOffset = if (hot.isNotEmpty()) 1 else 0
    // Index math: with hot games the hot card is item 0, the head is item 1 and the first group is
    // item 2; without them the head is 0 and the first group is 1. This works only because each
    // group is exactly one item.
    val headerOffset = hotOffset + 1
    // toMap keeps the last index for a repeated letter; the map is rebuilt on every recomposition,
    // not remembered.
    val letterToIndex = groups.mapIndexed { i, g -> g.letter to (headerOffset + i) }.toMap()

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The 20dp end padding matches the 20dp letter cells, so the bar sits over empty space and
        // not over the grid.
        LazyColumn(
            Modifier.fillMaxSize(),
            state = listState,
            // 给右侧字母索引条让出空间，避免遮挡卡片内容。
            contentPadding = PaddingValues(
                end = if (!searching && letters.isNotEmpty()) 20.dp else 0.dp,
                bottom = 28.dp,
            ),
        ) {
            // 1) 热门大卡
            if (hot.isNotEmpty()) {
                // Stable string keys keep each item's identity, and its scroll anchoring, when the
                // list above it changes.
                item(key = "hot") { HotGamesSection(hot, onPick) }
            }

            // 2) 分区头
            item(key = "head") {
                // filtered.size is the full count when not searching and the number of matches
                // when searching.
                AllGamesHead(filtered.size)
            }

            // 3) 结果
            if (searching) {
                // 搜索态：扁平结果列表，每行 4 个。
                val rows = filtered.chunked(4)
                // chunked gives no rows only when nothing matched, so the empty box appears under
                // the head.
                if (rows.isEmpty()) {
                    item(key = "empty") { EmptyBox("无匹配游戏") }
                } else {
                    // Each row is keyed by its first game's id; for example, 10 results make 3
                    // rows keyed by the 1st, 5th and 9th ids. chunked never yields an empty row,
                    // so the 0 fallback is not reached.
                    items(
                        rows,
                        key = { row -> "s_${row.firstOrNull()?.id ?: 0}" },
                    ) { row -> GameGridRow(row, onPick) }
                }
            } else {
                // A whole group is composed as one item, header and all rows together, which keeps
                // letterToIndex aligned with the item positions.
                groups.forEach { group ->
                    // 每个字母分组（标题 + 各行）占一个 item，与字母索引下标对应。
                    item(key = "g_${group.letter}") {
                        Column {
                            GroupHeader(group.letter)
                            group.games.chunked(4).forEach { row ->
                                GameGridRow(row, onPick)
                            }
                        }
                    }
                }
            }
        }

        // 右侧字母快捷直链索引条（仅非搜索态）
        if (!searching && letters.isNotEmpty()) {
            // Clicking a letter with no mapped index does nothing; scrollToItem is a suspend call,
            // so it runs in the remembered scope and jumps without animation.
            LetterIndexBar(
                letters = letters,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 2.dp),
            ) { letter ->
                letterToIndex[letter]?.let { idx ->
                    scope.launch { listState.scrollToItem(idx) }
                }
            }
        }
    }
}

/** 热门游戏大卡（4 列图标格）。 */
@Composable
private fun HotGamesSection(
    hot: List<GameRef>,
    onPick: (Int) -> Unit,
) {
    // Hot games get their own card with a 4-column grid; since hot holds at most 8 games, it shows
    // at most 2 rows.
    CardX(Modifier.padding(horizontal = LuyiDimen.pageH, vertical = 10.dp), 12) {
        Column {
            SectionHead("热门游戏")
            hot.chunked(4).forEach { row ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each cell gets weight(1f), so a full row splits the width into four equal
                    // parts after the 8dp gaps.
                    row.forEach { g ->
                        Column(
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(LuyiDimen.radius))
                                .clickable { onPick(g.id) },
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            GameIcon(g, 58.dp, 14.dp, 22.sp)
                            Spacer(Modifier.height(4.dp))
                            Text(
                                g.name,
                                color = LuyiColor.text,
                                fontSize = 12.sp,
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                    // Filler spacers keep short rows on the same column width: with 6 hot games,
                    // the second row has 2 games and 2 spacers.
                    repeat(4 - row.size) {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/** 「全部游戏 共 N 款」分区头。 */
@Composable
private fun AllGamesHead(count: Int) {
    // The weighted spacer pushes the count text to the right edge.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = LuyiDimen.pageH, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("全部游戏", color = LuyiColor.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.weight(1f))
        Text("共 $count 款", color = LuyiColor.textSecondary, fontSize = 12.sp)
    }
}

/** 字母分组标题。 */
@Composable
private fun GroupHeader(letter: String) {
    // Horizontal padding matches the grid's page padding, so the letter lines up with the first
    // column.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = LuyiDimen.pageH, vertical = 6.dp),
    ) {
        Text(
            letter,
            color = LuyiColor.primary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * 每列等宽；尾行不足补 Spacer 占位，宽度仍均匀。
 * 每列占 weight(1f) 子盒，点击由图标格自身 clickable 处理。
 */
@Composable
private fun GameGridRow(
    row: List<GameRef>,
    onPick: (Int) -> Unit,
) {
    // The grid row uses the same four-slot layout as the hot card, but with no gap between
    // columns.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = LuyiDimen.pageH),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The weighted Box limits each cell to a quarter of the row, and GameCell's fillMaxWidth
        // fills that quarter.
        row.forEach { g ->
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                GameCell(g) { onPick(g.id) }
            }
        }
        // chunked(4) never returns more than 4 items, so this count is never negative and is 0 for
        // full rows.
        repeat(4 - row.size) {
            Spacer(Modifier.weight(1f))
        }
    }
}

/** 游戏图标格：图标 + 名字。 */
@Composable
private fun GameCell(g: GameRef, onClick: () -> Unit) {
    // clip comes before clickable so the ripple follows the rounded shape; the padding comes
    // after, so the tap area includes it.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(LuyiDimen.radius))
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        GameIcon(g, 54.dp, 12.dp, 22.sp)
        Spacer(Modifier.height(6.dp))
        Text(
            g.name,
            color = LuyiColor.text,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** 图标：有 URL 用 AsyncImage（失败回退首字母），否则浅色底 + 首字母占位。 */
@Composable
private fun GameIcon(g: GameRef, size: Dp, radius: Dp, fontSize: TextUnit) {
    // 记录该 URL 加载失败 → 回退首字母占位。
    var broken by remember(g.icon) { mutableStateOf(false) }
    // The soft background shows behind the image while it loads and behind the letter fallback;
    // broken is keyed on g.icon, so a new URL gets a fresh attempt.
    Box(
        Modifier
            .size(size)
            .clip(RoundedCornerShape(radius))
            .background(LuyiColor.primarySoft),
        contentAlignment = Alignment.Center,
    ) {
        // A blank URL skips the network request; once onError sets broken, recomposition switches
        // to the letter branch.
        if (g.icon.isNotBlank() && !broken) {
            AsyncImage(
                model = g.icon,
                contentDescription = g.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                onError = { broken = true },
            )
        } else {
            // take(1) gives the first character, or an empty string for an empty name, which
            // leaves only the colored tile.
            Text(g.name.take(1), color = LuyiColor.primary, fontSize = fontSize, fontWeight = FontWeight.Bold)
        }
    }
}

/** 右侧字母索引竖条。 */
@Composable
private fun LetterIndexBar(
    letters: List<String>,
    modifier: Modifier,
    onLetterClick: (String) -> Unit,
) {
    // The bar uses a fixed translucent ARGB color with rounded ends.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0x1A2F6BFF)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Each letter cell is a 20dp circle, so the bar is 20dp wide, matching the list's end
        // padding.
        letters.forEach { l ->
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .clip(CircleShape)
                    .clickable { onLetterClick(l) },
                contentAlignment = Alignment.Center,
            ) {
                Text(l, color = LuyiColor.primary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
