package com.jalralio.esports.ui.screen

import kotlinx.serialization.json.JsonObject

/**
 * Maps an index to its item's content type; index must be in range.
 */
// 按下标取出条目，再交给 contentType 函数。
class ItemContentTypeAt(private val contentType: (JsonObject) -> Any?, private val items: List<JsonObject>) : (Int) -> Any? {
    /**
     * index must be inside items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
