/*
 * Destination for an order group chat that opens the shared chat screen in "order" mode for the
 * order id from the entry.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.ImChatScreen

// 订单群聊天
class OrderChatDestination(private val back: () -> Unit) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The call has the same shape as the club chat: an empty conversation number, a fixed
        // title, and 0 when orderId is missing.
        ImChatScreen("", "订单群", back, "order", entry.arguments?.getInt("orderId") ?: 0)
    }
}
