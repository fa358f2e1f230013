package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.theme.LuyiDimen

@Composable
fun HelpScreen(
    onBack: () -> Unit,
    onOpenFee: () -> Unit = {},
    onOpenService: () -> Unit = {},
) {
    var openKey by remember { mutableIntStateOf(-1) }
    // 关键词筛选：命中的问题才展示，折叠「有结果才显示」
    var keyword by remember { mutableStateOf("") }
    val kw = keyword.trim()
    // A blank or whitespace-only keyword shows every group. Otherwise matching is case-insensitive
    // on question or answer, and groups with no hits are dropped.
    val groups = if (kw.isEmpty()) FAQ_GROUPS else FAQ_GROUPS.mapNotNull { g ->
        val hit = g.second.filter { it.q.contains(kw, ignoreCase = true) || it.a.contains(kw, ignoreCase = true) }
        if (hit.isEmpty()) null else g.first to hit
    }
    LuyiPage(title = "帮助中心", onBack = onBack, scrollable = false) {
        Column(Modifier.fillMaxSize()) {
            HelpSearchBar(keyword) { keyword = it }
            // Only this column scrolls, so the search bar and service bar stay fixed.
            Column(
                Modifier.weight(1f).fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = LuyiDimen.PageH),
            ) {
                FeeEntryCard(onOpenFee)
                if (groups.isEmpty()) {
                    PageNote("没有找到与「$kw」相关的问题，可点击底部「智能客服」直接提问。")
                } else groups.forEach { (title, faqs) ->
                    val gi = FAQ_GROUPS.indexOfFirst { it.first == title }
                    FaqGroup(title, faqs, gi, openKey) { openKey = it }
                }

                Spacer(Modifier.height(4.dp))
                PageNote("如需人工协助，可点击底部「智能客服」或前往「消息 → VIP 客服」联系我们（在线时间 9:00-23:00）。")
                BottomSpacer()
            }
            SmartServiceBar(onOpenService)
        }
    }
}
