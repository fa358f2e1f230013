package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.im.ImMessage

/** Maps a list index to the key of the message at that index. */
class ImChatListKey(private val key: (ImMessage) -> Any, private val items: List<ImMessage>) : (Int) -> Any {
    /**
     * Throws if index is outside items; keys must be unique per message.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
