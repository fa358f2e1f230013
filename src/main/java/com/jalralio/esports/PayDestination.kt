/*
 * Shows the payment screen for the order named in the route and turns its back, paid and dismiss
 * outcomes into navigation on the supplied controller.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.PayScreen

class PayDestination(
    private val back: () -> Unit, private val nav: NavHostController
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing or non-numeric orderId argument becomes 0, and that 0 still reaches both the
        // screen and the order-detail route.
        val orderId = entry.arguments?.getString("orderId")?.toIntOrNull() ?: 0
        PayScreen(
            orderId = orderId,
            onBack = back,
            onPaid = { nav.navigate(Routes.orderDetail(orderId)) { popUpTo("shell") } },
            onDismiss = { nav.navigate("recharge") }
        )
    }
}
