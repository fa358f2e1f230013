package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.core.im.ImClient
import com.jalralio.esports.core.im.ImConversation
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.ImgBadge
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/** 会话列表：最后一条消息摘要 + 未读数，点开进聊天。 */
@Composable
fun ImConversationsScreen(onBack: () -> Unit, onOpenChat: (convNo: String, title: String) -> Unit) {
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableStateOf(0) }
    LaunchedEffect(reload) {
        loading = true; error = null
        try { ImClient.loadConversations() } catch (e: ApiException) { error = e.message } finally { loading = false }
    }
    LuyiPage("会话", onBack, scrollable = false) {
        val list = ImClient.conversations
        when {
            loading && list.isEmpty() -> LoadingBox()
            error != null && list.isEmpty() -> ErrorBox(error!!) { reload++ }
            list.isEmpty() -> EmptyBox("暂无会话")
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = LuyiDimen.pageH, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                val content = ImConversationItemContent(list, onOpenChat)
                items(list.size, key = ImConversationItemKey({ (it as ImConversation).convNo }, list),
                    contentType = ImConversationItemContentType(ImConversationDefaultContentType, list)) { i -> content(this, i) }
            }
        }
    }
}

/** 会话行：头像（标题首字）、标题、最后一条摘要、未读角标。 */
@Composable
fun ImConversationRow(convNo: String, title: String, lastBrief: String, unread: Int, onClick: () -> Unit) {
    CardX(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ImgBadge(title.ifBlank { convNo }, "", 42, 21)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(title.ifBlank { convNo }, color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(lastBrief, color = LuyiColor.textSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            if (unread > 0) { Spacer(Modifier.width(8.dp)); UnreadBadge(unread) }
        }
    }
}
