/*
 * Shows a club channel, with notices and messages in one lazy list and a chat input pinned below.
 * The screen loads ClubChannelViewModel when channelId changes, fetches older messages through
 * loadMore, and sends through send. One-shot messages arrive in model.flash; the screen shows each
 * as a toast and then clears it.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.ChatInputBar
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/** 俱乐部频道：公告在上，频道消息（旧→新，可加载更早）在下，底部发言。 */
@Composable
fun ClubChannelScreen(
    channelId: Int,
    onBack: () -> Unit,
    model: ClubChannelViewModel = viewModel(),
) {
    val context = LocalContext.current
    var input by remember { mutableStateOf("") }
    // The effect is keyed on channelId, so opening another channel reloads, while a plain
    // recomposition does not.
    LaunchedEffect(channelId) { model.load(channelId) }
    val flash = model.flash
    // The effect is keyed on the flash value, so each new message restarts it. Resetting flash to
    // null lets the same text trigger again later.
    LaunchedEffect(flash) { model.flash?.let { toast(context, it); model.flash = null } }
    // scrollable must be false because the body holds a LazyColumn. The list's weight(1f) leaves
    // room for the input bar below it.
    LuyiPage(model.club.str("name").ifBlank { "俱乐部频道" }, onBack, scrollable = false) {
        if (model.loading) LoadingBox()
        else LazyColumn(
            Modifier.fillMaxWidth().weight(1f).padding(horizontal = LuyiDimen.pageH),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The spacer and the heading share one item, so they scroll together.
            item { Spacer(Modifier.height(4.dp)); SectionHead("频道公告") }
            if (model.notices.isEmpty()) item { PageNote("暂无公告") }
            items(model.notices) { n ->
                CardX {
                    Text(n.str("title").ifBlank { "公告" }, color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text(n.str("content"), color = LuyiColor.textSecondary, fontSize = 13.sp, lineHeight = 19.sp)
                    Spacer(Modifier.height(4.dp))
                    Text(n.str("created_at"), color = LuyiColor.textFaint, fontSize = 11.sp)
                }
            }
            item { SectionHead("频道消息") }
            // The load-earlier button sits above the messages, which run from old to new. It shows
            // only while hasMore is true.
            if (model.hasMore) item { MiniTextButton("加载更早消息") { model.loadMore(channelId) } }
            if (model.messages.isEmpty()) item { PageNote("还没有人发言") }
            // A message counts as mine when its user_id equals model.myId.
            items(model.messages) { m ->
                TextBubble(m.str("nickname").ifBlank { "成员" }, m.str("content"), m.int("user_id") == model.myId)
            }
            item { Spacer(Modifier.height(8.dp)) }
        }
        // The field is cleared only inside send's callback, not right after the call.
        ChatInputBar(input, { input = it }, onSend = { model.send(channelId, input) { input = "" } },
            sending = model.sending, placeholder = "在频道里说点什么")
    }
}
