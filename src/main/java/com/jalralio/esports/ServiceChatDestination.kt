/*
 * Hosts the service chat screen as a navigation destination that ignores its route entry and turns
 * an order id chosen in the chat into navigation to that order's detail route.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.ServiceChatScreen

class ServiceChatDestination(
    private val back: () -> Unit, private val nav: NavHostController
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        ServiceChatScreen(
            onBack = back,
            onOpenOrderDetail = { orderId -> nav.navigate(Routes.orderDetail(orderId)) }
        )
    }
}
