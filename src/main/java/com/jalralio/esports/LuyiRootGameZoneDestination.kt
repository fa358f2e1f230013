/*
 * Reads gameId, runnerId and mode from the back-stack entry's arguments and passes them to
 * GameZoneScreen, along with a callback that opens the confirm route.
 */
package com.jalralio.esports

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class LuyiRootGameZoneDestination(
    private val back: () -> Unit,
    private val nav: NavHostController
) {

    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") ac: androidx.compose.animation.AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val gameId = entry.arguments?.getInt("gameId") ?: 0
        val runnerId = entry.arguments?.getInt("runnerId") ?: 0
        // Missing arguments yield 0, and mode becomes true only when its value is exactly 1, so 0
        // or 2 both give false.
        val isMode = (entry.arguments?.getInt("mode") ?: 0) == 1
        val onConfirm = remember(nav) { { nav.navigate("confirm") } }
        com.jalralio.esports.ui.screen.GameZoneScreen(
            gameId = gameId,
            onBack = back,
            shareRunnerId = runnerId,
            shareMode = isMode,
            onConfirm = onConfirm
        )
    }
}
