/*
 * Shows the personal data screen for a back stack entry, passing only the back action; the scope
 * and entry parameters are unused.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.MyDataScreen

class MyDataRoute(
    private val back: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MyDataScreen(onBack = back)
    }
}
