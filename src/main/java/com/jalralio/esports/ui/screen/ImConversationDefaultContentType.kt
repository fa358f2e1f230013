package com.jalralio.esports.ui.screen

/**
 * Always returns null for any item, so every item has the same (no) content type.
 */
object ImConversationDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
