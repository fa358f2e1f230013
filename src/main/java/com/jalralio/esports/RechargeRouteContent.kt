/*
 * Shows RechargeScreen with the back callback and a second callback that pops the back stack of
 * the NavHostController.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.RechargeScreen

class RechargeRouteContent(private val back: () -> Unit, private val nav: NavHostController) {
    /**
     * The second callback calls popBackStack on the controller itself instead of invoking the back
     * lambda.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) { RechargeScreen(back, { nav.popBackStack() }) }
}
