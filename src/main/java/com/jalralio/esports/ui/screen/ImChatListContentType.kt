package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.im.ImMessage

/** Maps a list index to the content type of the message at that index. */
class ImChatListContentType(private val contentType: (ImMessage) -> Any?, private val items: List<ImMessage>) : (Int) -> Any? {
    /**
     * Items sharing a content type can reuse each other's compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
