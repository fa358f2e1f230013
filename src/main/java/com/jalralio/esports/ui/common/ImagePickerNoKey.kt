package com.jalralio.esports.ui.common

/**
 * Returns null for any argument it is given, whatever the item.
 */
internal class ImagePickerNoKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
