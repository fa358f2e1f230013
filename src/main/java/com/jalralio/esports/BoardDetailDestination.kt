/*
 * Navigation destination that reads the board id from the back-stack entry and opens the board
 * detail screen with the back callback.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.BoardDetailScreen
import kotlin.text.toIntOrNull

class BoardDetailDestination(private val back: () -> Unit) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The id comes in as a string, so a missing or non-numeric value such as "abc" falls back
        // to 0.
        val id = entry.arguments?.getString("id")?.toIntOrNull() ?: 0
        BoardDetailScreen(id, back)
    }
}
