/*
 * Renders the credit-score page as one scrolling list: the current score with its level badge, a
 * fixed rules card, and a paged history of score changes held by CreditViewModel. The screen
 * starts the first load once, then asks the model for the next page whenever the last list item
 * comes into view. Flash messages from the model are shown as toasts and then cleared. The badge
 * label and colour come from the score thresholds in levelOf.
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.ListFooter
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiTopBar
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

@Composable
fun CreditScreen(onBack: () -> Unit, model: CreditViewModel = viewModel()) {
    val context = LocalContext.current
    val state = rememberLazyListState()
    // Keyed on Unit, so load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    // Keyed on flash, so each new message restarts the effect. Resetting flash to null afterwards
    // means a later message with the same text still counts as a key change and shows again.
    LaunchedEffect(model.flash) {
        model.flash?.let {
            context.toast(it)
            model.flash = null
        }
    }
    // True once the last item of the list is visible
    val shouldLoadMore by remember {
        // derivedStateOf makes readers recompose only when the boolean flips, not on every scroll
        // frame. Example: 10 items, last visible index 9 gives 9 >= 9, so true. An empty list
        // gives -1 >= -1, so it is also true. The footer item is included in totalItemsCount.
        derivedStateOf {
            val layoutInfo = state.layoutInfo
            (layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1) >= layoutInfo.totalItemsCount - 1
        }
    }
    // Keyed on the boolean, so loadMore fires once per flip to true. Staying at the bottom does
    // not call it again until the flag drops to false and rises again.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) {
            model.loadMore()
        }
    }
    Column(Modifier.fillMaxSize().background(LuyiColor.bg)) {
        LuyiTopBar("信用分", onBack)
        LazyColumn(
            Modifier.fillMaxSize(),
            state = state,
            contentPadding = PaddingValues(start = LuyiDimen.pageH, top = 12.dp, end = LuyiDimen.pageH, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // An error outranks loading. The spinner shows only while loading with no error, and
            // the error box's retry calls load again.
            if (model.loading && model.error == null) {
                item { LoadingBox() }
            } else if (model.error != null) {
                item { ErrorBox(model.error!!, model::load) }
            } else {
                item { ScoreCard(model.score) }
                item {
                    RuleCard("信用分规则", LuyiColor.primary, CREDIT_RULES)
                }
                item { SectionHead("信用分明细") }
                if (model.logs.isEmpty()) item { EmptyBox("暂无信用分变动记录") }
            }
            // Log rows sit outside the branches above, so rows already loaded still render beneath
            // the spinner or the error box.
            items(model.logs) { row -> LogRow(row) }
            // The footer is hidden on error. "Has more" is derived as logs.size < total, for
            // example 20 < 35 means more pages remain.
            if (model.error == null) {
                item { ListFooter(model.loadingMore, model.logs.size < model.total, model.logs.size) }
            }
        }
    }
}

@Composable
private fun ScoreCard(score: Int) {
    val (text, color) = levelOf(score)
    CardX {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("我的信用分", color = LuyiColor.textSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(10.dp))
            Text("$score", color = color, fontSize = 48.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(8.dp))
            Text(
                text,
                modifier = Modifier.clip(CircleShape).background(color).padding(horizontal = 16.dp, vertical = 5.dp),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(10.dp))
            Text("信用分依订单履约情况动态计算，分数越高可享更多权益。", color = LuyiColor.textSecondary, fontSize = 12.sp, textAlign = TextAlign.Center)
        }
    }
}

@Composable
private fun LogRow(item: CreditLogItem) {
    // A change of zero counts as positive, so it is shown in the success colour as "+0".
    val positive = item.change >= 0
    val color = if (positive) LuyiColor.success else LuyiColor.danger
    CardX(Modifier, 12) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    item.reason.ifBlank { "信用分变动" },
                    color = LuyiColor.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                if (item.remark.isNotBlank()) {
                    Spacer(Modifier.height(3.dp))
                    Text(item.remark, color = LuyiColor.textSecondary, fontSize = 12.sp, maxLines = 1)
                }
                Spacer(Modifier.height(3.dp))
                // The balance-after suffix is appended only when after > 0, so a zero or negative
                // balance is omitted.
                Text(item.createdAt + if (item.after > 0) " · 变动后 ${item.after}" else "", color = LuyiColor.textFaint, fontSize = 11.sp)
            }
            // Only non-negative values get an explicit "+". Negative values already carry their
            // own minus sign.
            Text("${if (positive) "+" else ""}${item.change}", color = color, fontSize = 17.sp, fontWeight = FontWeight.Black)
        }
    }
}

/**
 * Thresholds are checked from the top down and the first match wins. For example, 75 gives 良好 in
 * primary, 74 gives 一般, and 59 or any negative score falls to 较差.
 */
internal fun levelOf(score: Int): Pair<String, Color> = when {
    score >= 90 -> "优秀" to LuyiColor.success
    score >= 75 -> "良好" to LuyiColor.primary
    score >= 60 -> "一般" to LuyiColor.warning
    else -> "较差" to LuyiColor.danger
}

/**
 * These are display text only. No code here uses them to compute the score.
 */
private val CREDIT_RULES = listOf(
    "按时完成订单 +2",
    "被投诉且成立 -10",
    "恶意取消订单 -5",
    "订单纠纷判负 -8",
    "长期稳定接单 每周 +1",
)
