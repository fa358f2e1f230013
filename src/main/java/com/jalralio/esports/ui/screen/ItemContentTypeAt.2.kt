package com.jalralio.esports.ui.screen

import kotlinx.serialization.json.JsonObject

// 按下标取出条目，再交给 contentType 函数。
class ItemContentTypeAt(private val contentType: (JsonObject) -> Any?, private val items: List<JsonObject>) : (Int) -> Any? {
    /**
     * index must be inside items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
