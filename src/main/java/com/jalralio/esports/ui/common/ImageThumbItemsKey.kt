/*
 * Maps a lazy-list index to a key computed from the item at that index; the index must be a
 * Number.
 */
package com.jalralio.esports.ui.common

private class ImageThumbItemsKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Any?, Any?> {
    override fun invoke(index: Any?): Any? = key.invoke(items[(index as Number).toInt()])
}
