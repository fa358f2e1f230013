/*
 * Destination that reads a club id and a runner id from the entry arguments and opens the
 * direct-message screen for that pair.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.ClubDmScreen

class ClubDmDestination(private val back: () -> Unit) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Both ids are read as ints, so an absent argument or bundle gives 0.
        val id = entry.arguments?.getInt("id") ?: 0
        val runnerId = entry.arguments?.getInt("runnerId") ?: 0
        ClubDmScreen(id, runnerId, back)
    }
}
