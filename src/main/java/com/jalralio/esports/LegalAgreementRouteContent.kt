/*
 * Shows the user agreement on the shared legal screen and lets it open the privacy policy by
 * navigating to "legal/privacy" on the given controller.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.LegalDocKind
import com.jalralio.esports.ui.screen.LegalScreen

/** 用户协议，可跳转隐私政策 `legal/privacy` */
@Suppress("FunctionName")
internal class LegalAgreementRouteContent(
    private val back: () -> Unit,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * The back callback is passed through unchanged, while the privacy callback is remembered per
     * nav so recompositions reuse one lambda.
     */
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        LegalScreen(
            kind = LegalDocKind.Agreement,
            onBack = back,
            onOpenPrivacy = remember(nav) { { nav.navigate("legal/privacy") } },
        )
}
