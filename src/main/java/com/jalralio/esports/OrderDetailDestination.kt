/*
 * Shows an order's detail below a top bar, inside a full-size column with the theme background.
 * Pay, chat, review and dispute events each navigate to a route that Routes builds from the id the
 * screen hands back. The same back callback serves both the top bar and the screen.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.common.LuyiTopBar
import com.jalralio.esports.ui.screen.OrderDetailScreen
import com.jalralio.esports.ui.theme.LuyiColor

/** 订单详情 */
internal class OrderDetailDestination(
    private val back: () -> Unit,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The id arrives as a string and is parsed here. "42" yields 42, while a missing argument
        // or text such as "12a" yields 0.
        val orderId = backStackEntry.arguments?.getString("id")?.toIntOrNull() ?: 0
        // All four callbacks are remembered on nav, so they stay stable across recompositions.
        val onPay = remember(nav) { { id: Int -> nav.navigate(Routes.pay(id)) } }
        val onChat = remember(nav) { { id: Int -> nav.navigate(Routes.imOrderChat(id)) } }
        val onReview = remember(nav) { { id: Int -> nav.navigate(Routes.review(id)) } }
        val onDispute = remember(nav) { { id: Int -> nav.navigate(Routes.dispute(id)) } }
        // The top bar comes first in the column, so it sits above the screen content rather than
        // inside OrderDetailScreen.
        Column(Modifier.fillMaxSize().background(LuyiColor.bg_0d7)) {
            LuyiTopBar(title = "订单详情", onBack = back)
            OrderDetailScreen(
                orderId = orderId,
                onBack = back,
                onPay = onPay,
                onChat = onChat,
                onReview = onReview,
                onDispute = onDispute,
            )
        }
    }
}
