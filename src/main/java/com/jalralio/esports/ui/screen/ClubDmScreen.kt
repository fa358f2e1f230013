/*
 * Shows a private message thread between a club and one member, with the message list above a
 * pinned input bar. ClubDmViewModel supplies the title, messages, loading, error and sending
 * state. The screen reloads it when clubId or runnerId changes and passes both ids to load and
 * send. DmBubble and TextBubble draw a single message.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.ChatInputBar
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.serialization.json.JsonObject

/** 俱乐部私信：[runnerId] > 0 时与该达人对话，否则以自己为达人与俱乐部负责人对话。 */
@Composable
fun ClubDmScreen(
    clubId: Int,
    runnerId: Int,
    onBack: () -> Unit,
    model: ClubDmViewModel = viewModel(),
) {
    val context = LocalContext.current
    var input by remember { mutableStateOf("") }
    // The effect is keyed on both ids, so switching to a different member or club reloads the
    // thread.
    LaunchedEffect(clubId, runnerId) { model.load(clubId, runnerId) }
    val flash = model.flash
    LaunchedEffect(flash) { model.flash?.let { toast(context, it); model.flash = null } }
    LuyiPage(model.title, onBack, scrollable = false) {
        // This weighted column fills the height above ChatInputBar, so the bar stays at the bottom
        // in the empty, loading and error states too.
        Column(Modifier.fillMaxWidth().weight(1f)) {
            when {
                model.loading -> LoadingBox()
                model.error != null -> ErrorBox(model.error!!) { model.load(clubId, runnerId) }
                model.messages.isEmpty() -> EmptyBox("还没有私信，发一条打个招呼吧")
                else -> LazyColumn(
                    Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    val list = model.messages
                    // model.messages is read once into list, so the item count, the content type
                    // adapter and each item's lookup all use the same reference.
                    items(list.size, contentType = ClubDmItemContentTypeAdapter(ClubDmItemDefaultKey, list)) { i ->
                        ClubDmItemContent(list)(this, i)
                    }
                }
            }
        }
        // runnerId is passed through unchanged, so send targets the same conversation that load
        // opened. The field is cleared only from send's callback.
        ChatInputBar(input, { input = it }, onSend = { model.send(clubId, runnerId, input) { input = "" } },
            sending = model.sending, placeholder = "发私信")
    }
}

/** 私信气泡：自己发的靠右、主色底。 */
@Composable
internal fun DmBubble(m: JsonObject) = TextBubble(m.str("nickname"), m.str("content"), m.bool("mine"), Modifier.padding(top = 4.dp))

/** A chat message: the sender's name over the text, on the right in the primary colour when [mine]. */
@Composable
internal fun TextBubble(name: String, content: String, mine: Boolean, modifier: Modifier = Modifier) {
    // fillMaxWidth lets the horizontal alignment move the bubble to either edge. Without it the
    // column would shrink to the bubble, and mine would not shift it.
    Column(modifier.fillMaxWidth(), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
        Text(name, color = LuyiColor.textFaint, fontSize = 11.sp)
        Spacer(Modifier.height(2.dp))
        // widthIn caps bubbles at 260dp, so long text wraps. The clip comes before the background,
        // so the colour fills only the rounded shape.
        Text(
            content,
            color = if (mine) LuyiColor.white else LuyiColor.text, fontSize = 14.sp,
            modifier = Modifier.widthIn(max = 260.dp).clip(RoundedCornerShape(12.dp))
                .background(if (mine) LuyiColor.primary else LuyiColor.white)
                .padding(horizontal = 12.dp, vertical = 8.dp),
        )
    }
}
