/*
 * Renders the order at a given list index as an OrderPickItem, passing that same order to onPick
 * when the item's callback fires.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalralio.esports.core.net.OrderItem

class ServiceOrderPickerItemContent(private val items: List<OrderItem>, val onPick: (OrderItem) -> Unit) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val it = items[index]
        OrderPickItem(it) { onPick(it) }
    }
}
