/*
 * Ignores its item and always returns null, so no key is produced.
 */
package com.jalralio.esports.ui.common

internal class ImagePickerNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
