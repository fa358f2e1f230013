package com.jalralio.esports.ui.screen

// Maps a list index to the content type of the item at that index.
class ServiceOrderPickerContentTypeLookup<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        // Any Number is truncated to Int; an index outside items throws IndexOutOfBoundsException.
        return invoke((index as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
