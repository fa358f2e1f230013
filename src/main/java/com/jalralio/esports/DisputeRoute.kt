/*
 * Shows the dispute screen for a back stack entry and passes the given back action through to it.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.DisputeScreen

class DisputeRoute(
    private val back: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The argument is read as a string, so a missing value or non-numeric text such as "7x"
        // becomes 0.
        val disputeId = entry.arguments?.getString("disputeId")?.toIntOrNull() ?: 0
        DisputeScreen(disputeId = disputeId, onBack = back)
    }
}
