/*
 * Wraps a card click so it reports the order's id to onOpenOrder.
 */
package com.jalralio.esports.ui.screen

internal class OrderCardOpenAction(
    private val onOpenOrder: (Int) -> Unit,
    private val hit: OrderHit,
) : () -> Unit {
    override fun invoke() {
        onOpenOrder(hit.id)
    }
}
