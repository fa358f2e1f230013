package com.jalralio.esports.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.theme.LuyiColor

// ─── 加载中 / 加载更多 / 没有更多 页脚 ───
// Without onLoadMore (lists that load the next page on scroll) nothing shows while more pages are
// left.
@Composable
fun ListFooter(loadingMore: Boolean, hasMore: Boolean, count: Int, onLoadMore: (() -> Unit)? = null) {
    // Order matters. While a page is loading, only the loading text shows, so "load more" can't be
    // tapped twice. Once nothing is left, the end marker shows only if count is above zero; with
    // count 0 the footer is empty.
    when {
        loadingMore -> Text("加载中…", modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            color = LuyiColor.textFaint, fontSize = 12.sp, textAlign = androidx.compose.ui.text.style.TextAlign.Center)
        hasMore -> if (onLoadMore != null) Box(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(18.dp)).background(LuyiColor.bg)
                .clickable { onLoadMore() }.padding(vertical = 10.dp),
            contentAlignment = Alignment.Center
        ) { Text("加载更多", color = LuyiColor.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
        count > 0 -> Text("— 没有更多了 —", modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            color = LuyiColor.textFaint, fontSize = 12.sp, textAlign = androidx.compose.ui.text.style.TextAlign.Center)
    }
}
