/*
 * Renders AdPushScreen as a navigation destination, passing only the back callback; nothing from
 * the scope or entry reaches it.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.AdPushScreen

class AdPushContent(
    private val back: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        AdPushScreen(onBack = back)
    }
}
