package com.jalralio.esports.ui.screen

/**
 * Key function that returns null for every item, whatever it holds.
 */
// items 默认的 contentType 函数，恒返回 null。
object NullItemKey : (Any?) -> Any? {
    /**
     * Gives null for any item, so no item gets its own content type.
     */
    override fun invoke(item: Any?): Any? = null
}
