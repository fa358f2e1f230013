/*
 * Maps a lazy-list index to the content type of the item at that index.
 */
package com.jalralio.esports.ui.common

internal class ImageThumbItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Any?, Any?> {
    /**
     * A non-numeric index fails the cast with ClassCastException.
     */
    override fun invoke(index: Any?): Any? = contentType.invoke(items[(index as Number).toInt()])
}
