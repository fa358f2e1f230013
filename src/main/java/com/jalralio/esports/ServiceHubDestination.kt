/*
 * Presents the service hub and sends each of its three choices to a fixed route (smart-service,
 * service or vip-service) on the supplied controller, while back goes to the supplied callback;
 * the route entry is never read.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.ServiceHubScreen

class ServiceHubDestination(
    private val back: () -> Unit, private val nav: NavHostController
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        ServiceHubScreen(
            onBack = back,
            onSmartClick = { nav.navigate("smart-service") },
            onHumanClick = { nav.navigate("service") },
            onVipClick = { nav.navigate("vip-service") }
        )
    }
}
