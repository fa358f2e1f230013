/*
 * Renders a home-screen banner carousel as one lazy-list item: a horizontal pager of gradient
 * cards that advances itself every few seconds, with a row of page dots below it. Card titles and
 * subtitles come from the view model's banners and fall back to a fixed set of three entries when
 * that list is empty. The pager state is shared by the auto-scroll effect, the pager and the dot
 * row, so all three follow the same current page.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.coroutines.delay

class HomeBannerItem(
    private val vm: HomeViewModel,
    private val context: Context,
    private val onGoAccept: () -> Unit,
    private val onOpenGameList: () -> Unit,
    private val onOpenActivityList: () -> Unit,
    private val onOpenTradeGuide: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val banners = vm.banners
        val fallback = listOf(
            Triple("平台交易建议", "下单 · 定价 · 接单 · 休息提醒", listOf(Color(0xFF2F6BFF), Color(0xFF5A8AFF))),
            Triple("订单资金平台托管", "验收满意后再结算", listOf(Color(0xFF1F7A5A), Color(0xFF3FB98A))),
            Triple("大神打手招募中", "零门槛入驻 · 单量充足", listOf(Color(0xFF7A3FBF), Color(0xFFB07AFF)))
        )
        // The page count falls back to the three built-in entries, so it is at least 1 whenever
        // the fallback list is non-empty.
        val pageCount = if (banners.isNotEmpty()) banners.size else fallback.size
        // The count is passed as a lambda capturing this composition's value, so the pager sees a
        // new count only after recomposition.
        val pagerState = rememberPagerState(pageCount = { pageCount })

        // Keyed on pageCount, so the loop restarts when the count changes. It advances one page
        // every 3500 ms and wraps with modulo: with 3 pages on page 2, (2 + 1) % 3 = 0 goes back
        // to the first page.
        LaunchedEffect(pageCount) { while (true) { delay(3500); val n = if (pageCount>0) pageCount else 1; pagerState.animateScrollToPage((pagerState.currentPage + 1) % n) } }

        Column(Modifier.padding(horizontal = LuyiDimen.pageH, vertical = 10.dp)) {
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().height(128.dp), pageSpacing = 10.dp) { page ->
                val banner = banners.getOrNull(page)
                Card(modifier = Modifier.fillMaxSize(), shape = RoundedCornerShape(18.dp), elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)) {
                    // The gradient is always taken from the fallback list by page modulo its size:
                    // with five banners, page 4 uses entry 1. Only pages 0, 1 and 2 react to taps;
                    // other pages ignore them.
                    Box(Modifier.fillMaxSize().background(Brush.linearGradient(fallback[page % fallback.size].third)).clickable { when(page){0->onOpenTradeGuide();1->onOpenActivityList();2->onOpenGameList()} }) {
                        Column(Modifier.align(Alignment.CenterStart).padding(22.dp)) {
                            Text(banner?.title ?: fallback[page % fallback.size].first, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold), color = Color(0xFF062033))
                            Spacer(Modifier.height(8.dp)); Text(banner?.subtitle ?: fallback[page % fallback.size].second, style = MaterialTheme.typography.bodySmall, color = Color(0xFF062033).copy(alpha=0.85f), maxLines = 2, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                // The current page is drawn as a 16 dp pill in the primary colour. Every other
                // page is a 6 dp faint dot.
                for (i in 0 until pageCount) Box(Modifier.padding(horizontal = 3.dp).size(width = if (pagerState.currentPage == i) 16.dp else 6.dp, height = 6.dp).background(if (pagerState.currentPage == i) LuyiColor.primary else LuyiColor.textFaint, CircleShape))
            }
        }
    }
}
