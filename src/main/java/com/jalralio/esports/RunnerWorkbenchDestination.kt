/*
 * Maps the tab-less runner workbench route to RunnerWorkbenchScreen and turns its callbacks into
 * navigation. A runner home opens the esportsman route and the club platform opens club/workbench,
 * both pushed above this screen.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.RunnerWorkbenchScreen

class RunnerWorkbenchDestination(
    private val back: () -> Unit, private val nav: NavHostController
) {
    /**
     * Both arguments are ignored because this route carries no data.
     */
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope, @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry) {
        // initialTab is not passed here, so RunnerWorkbenchScreen's own default tab applies.
        RunnerWorkbenchScreen(
            onBack = back,
            onOpenRunnerHome = { esportsmanId -> nav.navigate(Routes.esportsman(esportsmanId)) },
            onOpenClubPlatform = { nav.navigate("club/workbench") },
        )
    }
}
