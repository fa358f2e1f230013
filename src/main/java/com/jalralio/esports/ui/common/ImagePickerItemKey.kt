/*
 * Does the same index lookup for item keys, and the key function must return non-null.
 */
package com.jalralio.esports.ui.common

private class ImagePickerItemKey(
    private val key: kotlin.Function1<Any?, Any>,
    private val items: kotlin.collections.List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
