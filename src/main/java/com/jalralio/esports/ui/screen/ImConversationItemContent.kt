/*
 * Draws one row of a lazy conversation list: invoke reads the conversation at index and hands its
 * fields and a click handler to ImConversationRow.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalralio.esports.core.im.ImConversation

class ImConversationItemContent(
    private val items: List<ImConversation>,
    private val onOpenChat: (convNo: String, title: String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val c = items[index]
        // Cached until onOpenChat or c changes, so a click always passes this conversation's
        // number and title.
        val onClick = remember(onOpenChat, c) { { onOpenChat(c.convNo, c.title) } }
        return ImConversationRow(c.convNo, c.title, c.lastBrief, c.unread, onClick)
    }
}
