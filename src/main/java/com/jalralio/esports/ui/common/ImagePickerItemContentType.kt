/*
 * Turns a per-item content-type function into an index-based one by reading items[index]; indexes
 * out of range throw.
 */
package com.jalralio.esports.ui.common

internal class ImagePickerItemContentType(
    private val contentType: kotlin.Function1<Any?, Any?>,
    private val items: kotlin.collections.List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
