/*
 * Shows the VIP service screen, whose onOpenMember callback navigates to the member route on the
 * supplied controller; neither the route entry nor the animation scope is read.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.VipServiceScreen

class VipServiceDestination(
    private val back: () -> Unit, private val nav: NavHostController
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        VipServiceScreen(
            onBack = back,
            onOpenMember = { nav.navigate("member") }
        )
    }
}
