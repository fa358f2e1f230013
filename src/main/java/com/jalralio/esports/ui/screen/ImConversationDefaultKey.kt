package com.jalralio.esports.ui.screen

/**
 * Always returns null for any item, so no item gets its own key.
 */
object ImConversationDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
