/*
 * Turns a per-order key function into an index-based key lookup over the given list.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.BoardOrder

internal class BoardItemKey(
    private val key: (BoardOrder) -> Any,
    private val items: List<BoardOrder>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
