/*
 * Shows the smart service screen, whose onOpenService callback navigates to the plain service
 * route; neither the route entry nor the animation scope is read.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.SmartServiceScreen

class SmartServiceDestination(
    private val back: () -> Unit, private val nav: NavHostController
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        SmartServiceScreen(
            onBack = back,
            onOpenService = { nav.navigate("service") }
        )
    }
}
