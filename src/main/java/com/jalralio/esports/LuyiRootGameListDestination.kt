/*
 * Hosts GameListScreen as a navigation destination; picking a game opens that game's zone and
 * removes the game list from the back stack.
 */
package com.jalralio.esports

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.GameListScreen

class LuyiRootGameListDestination(
    private val back: () -> Unit,
    private val nav: NavHostController
) {

    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") ac: androidx.compose.animation.AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") bse: NavBackStackEntry
    ) {
        val onGameSelected = remember(nav) {
            { gameId: Int ->
                nav.navigate(Routes.gameZone(gameId)) {
                    // The inclusive pop removes the "games" entry too, so pressing back in the
                    // zone does not return to the list.
                    popUpTo("games") { inclusive = true }
                }
            }
        }
        GameListScreen(onBack = back, onPick = onGameSelected)
    }
}
