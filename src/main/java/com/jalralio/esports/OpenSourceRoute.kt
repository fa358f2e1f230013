/*
 * Shows the open source screen for a back stack entry and forwards only the back action; the scope
 * and entry parameters go unused.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.OpenSourceScreen

class OpenSourceRoute(
    private val back: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        OpenSourceScreen(onBack = back)
    }
}
