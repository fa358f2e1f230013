/*
 * Callable that opens a chat by passing the conversation's number and title on.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.im.ImConversation

class ImConversationOpenAction(private val onOpenChat: (String, String) -> Unit, private val conversation: ImConversation) : () -> Unit {
    override fun invoke() {
        onOpenChat(conversation.convNo, conversation.title)
    }
}
