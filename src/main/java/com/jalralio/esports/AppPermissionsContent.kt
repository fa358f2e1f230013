/*
 * Shows AppPermissionsScreen for a navigation entry, wiring its back action to the supplied lambda
 * and ignoring the animation scope and entry.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.AppPermissionsScreen

class AppPermissionsContent(
    private val back: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        AppPermissionsScreen(onBack = back)
    }
}
