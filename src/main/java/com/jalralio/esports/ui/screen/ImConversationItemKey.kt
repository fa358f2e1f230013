/*
 * Maps a list index to the key computed for that item.
 */
package com.jalralio.esports.ui.screen

class ImConversationItemKey(
    val key: (Any?) -> Any,
    val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
