/*
 * Turns a per-item contentType function into a lookup by list index.
 */
package com.jalralio.esports.ui.screen

class ImConversationItemContentType(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
