/*
 * Renders two recommendation list pages, one for clubs and one for runners, with the same layout:
 * a hint card, a body that depends on state, and a paging footer. Each screen calls its view
 * model's load when it enters composition, then reads the loading, error, list, personalized and
 * paging fields from that model. Rows are drawn with HomeRecRow and separated by ListDivider.
 * Tapping a row passes an integer read from the row's map to the caller. The hint card's text
 * depends on the personalized flag, and its link navigates to "ad-push" through LocalLuyiNavigate.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.jalralio.esports.core.net.int
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.ListFooter
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

// ============================================================
// 个性化推荐列表页
// ============================================================

// 推荐列表每页条数
private const val REC_PAGE_SIZE = 20

/**
 * 俱乐部/陪玩推荐列表页。每次进入加载第一页 +「加载更多」追加。
 */
@Composable
fun RecommendClubsScreen(
    onBack: () -> Unit,
    onOpenClub: (Int) -> Unit,
    model: RecommendClubsViewModel = viewModel()
) {
    // Because the effect is keyed on Unit, it runs once each time the screen enters composition,
    // not on every recomposition, so coming back to the screen triggers a fresh first-page load.
    LaunchedEffect(Unit) { model.load() }
    val nav = LocalLuyiNavigate.current
    LuyiPage("俱乐部推荐", onBack) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
            Spacer(Modifier.height(LuyiDimen.cardGap))
            // nav comes from a composition local and may be null; in that case the management link
            // does nothing when tapped.
            RecommendHintCard(personalized = model.personalized, onManage = { nav?.invoke("ad-push") })
            Spacer(Modifier.height(LuyiDimen.cardGap))
            // The branch order sets precedence: loading wins over a stale error or list, an error
            // is shown only when not loading, and the empty box only when there is no error. For
            // example, loading=true with error set still shows LoadingBox.
            when {
                model.loading -> LoadingBox()
                // Retry calls the same load used on entry, so it restarts from the first page
                // rather than resuming paging.
                model.error != null -> ErrorBox(model.error!!) { model.load() }
                model.list.isEmpty() -> EmptyBox("暂无俱乐部")
                else -> {
                    CardX(padding = 0) {
                        model.list.forEachIndexed { idx, c ->
                            HomeRecRow(c, isClub = true, onClick = { onOpenClub(c.int("id")) })
                            // A divider is drawn only between rows: with three rows, indices 0 and
                            // 1 get one and the last row does not.
                            if (idx < model.list.size - 1) ListDivider()
                        }
                    }
                    Spacer(Modifier.height(LuyiDimen.cardGap))
                    // The footer receives the model's total as its count and calls loadMore, which
                    // appends to the list instead of replacing it.
                    ListFooter(
                        loadingMore = model.loadingMore, hasMore = model.hasMore, count = model.total,
                        onLoadMore = { model.loadMore() }
                    )
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
fun RecommendRunnersScreen(
    onBack: () -> Unit,
    onOpenRunner: (Int) -> Unit,
    model: RecommendRunnersViewModel = viewModel()
) {
    // Same once-per-entry load as the club screen; the runner list follows the identical state
    // order below.
    LaunchedEffect(Unit) { model.load() }
    val nav = LocalLuyiNavigate.current
    LuyiPage("达人推荐", onBack) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
            Spacer(Modifier.height(LuyiDimen.cardGap))
            RecommendHintCard(personalized = model.personalized, onManage = { nav?.invoke("ad-push") })
            Spacer(Modifier.height(LuyiDimen.cardGap))
            when {
                model.loading -> LoadingBox()
                model.error != null -> ErrorBox(model.error!!) { model.load() }
                model.list.isEmpty() -> EmptyBox("暂无达人")
                else -> {
                    CardX(padding = 0) {
                        model.list.forEachIndexed { idx, r ->
                            HomeRecRow(r, isClub = false, onClick = { onOpenRunner(r.int("user_id")) })
                            if (idx < model.list.size - 1) ListDivider()
                        }
                    }
                    Spacer(Modifier.height(LuyiDimen.cardGap))
                    ListFooter(
                        loadingMore = model.loadingMore, hasMore = model.hasMore, count = model.total,
                        onLoadMore = { model.loadMore() }
                    )
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

// ─── 说明卡：排序方式 + 跳转个性化推荐管理 ───
@Composable
private fun RecommendHintCard(personalized: Boolean, onManage: () -> Unit) {
    CardX {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("排序方式", color = LuyiColor.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // The weighted spacer takes all leftover width, which pushes the management link
                // to the right edge of the row.
                Spacer(Modifier.weight(1f))
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.clickable { onManage() }) {
                    Text("个性化推荐管理", color = LuyiColor.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "个性化推荐管理", tint = LuyiColor.primary,
                        modifier = Modifier.size(16.dp))
                }
            }
            Spacer(Modifier.height(6.dp))
            // Which explanation is shown depends only on the personalized flag supplied by the
            // screen's model.
            Text(
                if (personalized)
                    "已结合你的常玩游戏与历史合作对象排序，合作过的排在最前。"
                else
                    "你还没有成交记录，当前按平台热度为你推荐；下单后会自动学习你的偏好。",
                color = LuyiColor.textSecondary, fontSize = 11.sp, lineHeight = 17.sp
            )
        }
    }
}

// ─── 通用：圆角块 AsyncImage / 首字头像 ───
@Composable
fun RecommendAvatar(url: String, name: String, circle: Boolean) {
    // The same shape clips both the tinted background box and the image, so the image and the
    // fallback initial share one outline.
    val shape = if (circle) CircleShape else RoundedCornerShape(12.dp)
    Box(
        modifier = Modifier.size(46.dp).clip(shape).background(LuyiColor.primarySoft),
        contentAlignment = Alignment.Center
    ) {
        // isNotBlank treats an empty or whitespace-only URL as missing, so the avatar falls back
        // to the text initial.
        if (url.isNotBlank()) {
            AsyncImage(
                model = url, contentDescription = name,
                modifier = Modifier.fillMaxSize().clip(shape),
                contentScale = ContentScale.Crop
            )
        } else {
            // take(1) yields the first character; if the name is empty or begins with whitespace,
            // that result is blank and the fixed fallback glyph is shown instead. For example,
            // "Ann" gives "A" and "" gives the fallback.
            Text(name.take(1).ifBlank { "鹿" }, color = LuyiColor.primary,
                fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }
}

// ─── 列表项之间的缩进分割线 ───
@Composable
fun ListDivider() {
    // This draws a 1dp line in the line color, inset 72dp from the start edge and filling the rest
    // of the width.
    Box(
        Modifier.fillMaxWidth().padding(start = 72.dp).height(1.dp).background(LuyiColor.line)
    )
}
