/*
 * Shows the runner workbench, opened on the tab named by the route's tab argument, and sends its
 * links to an esportsman's page or to the club workbench through the supplied controller.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.RunnerWorkbenchScreen

class RunnerWorkbenchTabDestination(
    private val back: () -> Unit, private val nav: NavHostController
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, entry: NavBackStackEntry) {
        RunnerWorkbenchScreen(
            onBack = back,
            onOpenRunnerHome = { esportsmanId -> nav.navigate(Routes.esportsman(esportsmanId)) },
            onOpenClubPlatform = { nav.navigate("club/workbench") },
            initialTab = entry.arguments?.getString("tab").orEmpty()
        )
    }
}
