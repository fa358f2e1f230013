/*
 * Shows the privacy policy on the shared legal screen with only a back action, and reads neither
 * the navigation entry nor the animation scope.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.LegalDocKind
import com.jalralio.esports.ui.screen.LegalScreen

/** 隐私政策 */
@Suppress("FunctionName")
internal class LegalPrivacyRouteContent(private val back: () -> Unit) :
    @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * Unlike the agreement content, this passes no onOpenPrivacy callback.
     */
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        LegalScreen(kind = LegalDocKind.Privacy, onBack = back)
}
