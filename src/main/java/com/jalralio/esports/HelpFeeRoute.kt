/*
 * Shows the fee help screen for a back stack entry, passing only the back action; the scope and
 * entry parameters are unused.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.HelpFeeScreen

class HelpFeeRoute(
    private val back: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        HelpFeeScreen(onBack = back)
    }
}
