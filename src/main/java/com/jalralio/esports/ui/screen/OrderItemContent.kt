/*
 * Renders the order card for the order at a given list index.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class OrderItemContent(
    private val items: List<OrderHit>,
    private val onOpenOrder: (Int) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val hit = items[index]
        // Keyed on callback and hit, so recomposition reuses one action object.
        OrderCard(hit = hit, onOpen = remember(onOpenOrder, hit) { OrderCardOpenAction(onOpenOrder, hit) })
    }
}
