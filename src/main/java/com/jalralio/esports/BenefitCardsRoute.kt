/*
 * Renders the benefit cards screen with the supplied back action; scope and entry go unused, so no
 * navigation arguments reach the screen.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.BenefitCardsScreen

// 权益卡
internal class BenefitCardsRoute(private val back: () -> Unit) : Route {
    @Composable
    override fun Render(scope: AnimatedContentScope, entry: NavBackStackEntry) = BenefitCardsScreen(back)
}
