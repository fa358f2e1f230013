/*
 * Maps a list index to the key of that order through key.
 */
package com.jalralio.esports.ui.screen

private class OrderItemKey(
    private val key: (OrderHit) -> Any?,
    private val items: List<OrderHit>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
