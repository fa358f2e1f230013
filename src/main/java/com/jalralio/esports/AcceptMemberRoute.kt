/*
 * Shows the accept-member screen, wiring in the given back action and an orders action that
 * navigates to "member/orders".
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.AcceptMemberScreen

// 接会员单
internal class AcceptMemberRoute(private val back: () -> Unit, private val nav: NavHostController) : Route {
    @Composable
    override fun Render(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Keyed on nav, so the same lambda survives recomposition and is rebuilt only when a
        // different controller is passed in.
        val onOrders: () -> Unit = remember(nav) { { nav.navigate("member/orders") } }
        AcceptMemberScreen(back, onOrders)
    }
}
