/*
 * Displays WalletAgreementScreen for a navigation entry, holding just the back lambda, which
 * becomes the screen's onBack handler.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.WalletAgreementScreen

class WalletAgreementContent(
    private val back: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        WalletAgreementScreen(onBack = back)
    }
}
