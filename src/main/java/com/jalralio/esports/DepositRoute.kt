/*
 * Renders the deposit screen and hands it only the back action; the animation scope and back stack
 * entry are not used.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.DepositScreen

// 充值
internal class DepositRoute(private val back: () -> Unit) : Route {
    @Composable
    override fun Render(scope: AnimatedContentScope, entry: NavBackStackEntry) = DepositScreen(back)
}
