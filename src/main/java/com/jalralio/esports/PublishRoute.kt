/*
 * Shows the publish screen with three integer arguments from the back stack entry, and routes its
 * next and games callbacks to fixed destinations.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.PublishScreen

class PublishRoute(
    private val back: () -> Unit,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Bundle.getInt returns 0 for an absent key, so these defaults apply only when the entry
        // has no arguments bundle at all.
        val gameId = entry.arguments?.getInt("gameId") ?: 0
        val runnerId = entry.arguments?.getInt("runnerId") ?: 0
        // The -1 appears only without a bundle; a bundle that lacks "type" still yields 0.
        val type = entry.arguments?.getInt("type") ?: -1
        PublishScreen(
            back = back,
            gameId = gameId,
            runnerId = runnerId,
            type = type,
            onNext = { nav.navigate("confirm") },
            onGamesClick = { nav.navigate("games") },
        )
    }
}
