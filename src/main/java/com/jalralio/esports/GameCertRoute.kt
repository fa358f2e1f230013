/*
 * Renders the game certification screen with the back action alone, reading nothing from scope or
 * the back stack entry.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.GameCertScreen

// 游戏认证
internal class GameCertRoute(private val back: () -> Unit) : Route {
    @Composable
    override fun Render(scope: AnimatedContentScope, entry: NavBackStackEntry) = GameCertScreen(back)
}
