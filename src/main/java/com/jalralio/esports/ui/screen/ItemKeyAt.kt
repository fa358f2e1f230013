package com.jalralio.esports.ui.screen

import kotlinx.serialization.json.JsonObject

/**
 * Maps an index to its item's key; index must be within items.
 */
// 按下标取出条目，再交给 key 函数。
class ItemKeyAt(private val key: (JsonObject) -> Any?, private val items: List<JsonObject>) : (Int) -> Any? {
    /**
     * index must be inside items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
