/*
 * Shows PrivacyBriefScreen and, when the user asks for the full text, pushes "legal/privacy" onto
 * nav; back goes through the supplied callback.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.PrivacyBriefScreen

class PrivacyBriefContent(
    private val back: () -> Unit,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        PrivacyBriefScreen(onBack = back, onOpenFull = { nav.navigate("legal/privacy") })
    }
}
