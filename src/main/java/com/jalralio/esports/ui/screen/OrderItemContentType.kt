/*
 * Maps a list index to the content type of that order through contentType.
 */
package com.jalralio.esports.ui.screen

internal class OrderItemContentType(
    private val contentType: (OrderHit) -> Any?,
    private val items: List<OrderHit>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
