/*
 * Renders QualificationsScreen for a navigation entry; it only needs the back callback, so no
 * controller or Context is held.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.QualificationsScreen

class QualificationsContent(
    private val back: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        QualificationsScreen(onBack = back)
    }
}
