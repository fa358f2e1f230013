/*
 * Lets a navigation destination show BillScreen through a composable invoke operator that passes
 * along the back callback given at construction.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.BillScreen

class BillRouteContent(private val back: () -> Unit) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) { BillScreen(back) }
}
