/*
 * Shows the runner profile screen with two exits: the supplied back action and a pop of nav's own
 * back stack.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.RunnerProfileScreen

// 跑腿者主页
internal class RunnerProfileRoute(private val back: () -> Unit, private val nav: NavHostController) : Route {
    @Composable
    override fun Render(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // popBackStack returns a Boolean that is false when nothing was popped; it is discarded
        // here so the lambda fits () -> Unit.
        val onPop: () -> Unit = remember(nav) { { nav.popBackStack() } }
        RunnerProfileScreen(back, onPop)
    }
}
