/*
 * Renders one message bubble, taking the sender's name and avatar from the shared profile map,
 * with empty strings when no profile is loaded.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.jalralio.esports.core.im.ImClient
import com.jalralio.esports.core.im.ImMessage

@Composable
fun LazyItemScope.ImChatMessageItem(items: List<ImMessage>, index: Int, playingId: String?, context: Context, memberProfiles: MutableState<Map<Int, Pair<String?, String?>>>) {
    val m = items[index]
    val u = memberProfiles.value[m.senderId]
    val isMine = m.senderId == ImClient.myUid
    val name = u?.first.orEmpty()
    val avatar = u?.second.orEmpty()
    val isPlaying = playingId == m.clientMsgId
    // Remembered per message and context so the bubble keeps one action instance across
    // recompositions.
    val onAction = remember(m, context) { ToggleVoiceAction(m, context) }
    ImBubble(m = m, isMine = isMine, senderName = name, avatarKey = avatar, isPlaying = isPlaying, onAction = onAction)
}
