/*
 * Adapts a per-order content-type function into an index-based lookup over a fixed order list.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.BoardOrder

internal class BoardItemContentType(
    private val contentType: (BoardOrder) -> Any?,
    private val items: List<BoardOrder>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
