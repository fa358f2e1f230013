package com.jalralio.esports.ui.screen

// Default content type for list items: none.
object ServiceOrderPickerDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
