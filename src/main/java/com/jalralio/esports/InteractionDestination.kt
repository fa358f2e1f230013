/*
 * Wraps the interaction screen as a navigation destination that only forwards the supplied back
 * callback; the animation scope and back-stack entry it receives go unused.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.InteractionScreen

class InteractionDestination(
    private val back: () -> Unit
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        InteractionScreen(onBack = back)
    }
}
