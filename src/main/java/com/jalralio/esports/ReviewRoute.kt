/*
 * Shows the review screen for the order named by the entry's "orderId" argument; onBack uses the
 * injected action and onDone pops the controller's back stack.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.ReviewScreen

class ReviewRoute(
    private val back: () -> Unit,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The argument is parsed from a string, so absent or non-numeric text such as "x9" becomes
        // 0.
        val orderId = entry.arguments?.getString("orderId")?.toIntOrNull() ?: 0
        ReviewScreen(
            orderId = orderId,
            onBack = back,
            onDone = { nav.popBackStack() },
        )
    }
}
