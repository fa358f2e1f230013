/*
 * A key function that returns null for every item it is given.
 */
package com.jalralio.esports.ui.screen

internal object OrderItemsDefaultKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
