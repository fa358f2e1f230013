package com.jalralio.esports.ui.screen

// Maps a list index to the key of the item at that index.
class ServiceOrderPickerKeyLookup<T>(private val key: (T) -> Any, private val items: List<T>) : (Any?) -> Any {
    override fun invoke(index: Any?): Any {
        // Index arrives boxed; a non-Number argument throws ClassCastException.
        return invoke((index as Number).toInt())
    }

    fun invoke(i: Int): Any {
        return key(items[i])
    }
}
