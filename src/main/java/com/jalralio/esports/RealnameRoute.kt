/*
 * Shows the real-name screen and wires its back and done callbacks.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.RealnameScreen

class RealnameRoute(
    private val back: () -> Unit,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The screen has two exits: onBack uses the injected action, while onDone pops the
        // controller's back stack directly without going through that action.
        RealnameScreen(
            onBack = back,
            onDone = { nav.popBackStack() },
        )
    }
}
