/*
 * Wraps ThirdPartyShareScreen as a destination body, forwarding the back lambda as onBack and
 * reading neither the animation scope nor the entry.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.ThirdPartyShareScreen

class ThirdPartyShareContent(
    private val back: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        ThirdPartyShareScreen(onBack = back)
    }
}
