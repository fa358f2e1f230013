/*
 * Shows the help screen and turns its two link callbacks into navigation calls on the supplied
 * controller, while back handling uses the injected action.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.HelpScreen

class HelpRoute(
    private val back: () -> Unit,
    private val nav: NavHostController
) {
    /**
     * The navigate calls run only when HelpScreen invokes these lambdas, not while this function
     * composes.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        HelpScreen(
            onBack = back,
            onOpenFee = { nav.navigate("help/fee") },
            onOpenService = { nav.navigate("smart-service") },
        )
    }
}
