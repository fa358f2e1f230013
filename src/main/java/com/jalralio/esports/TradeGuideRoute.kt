/*
 * Exposes the trade guide page as a navigation destination; the route supplies only the back
 * callback, and the screen takes nothing from the entry.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.jalralio.esports.ui.screen.TradeGuideScreen

internal class TradeGuideRoute(val onBack: () -> Unit)

/** “交易指南” content page. */
@Composable
internal operator fun TradeGuideRoute.invoke(
    contentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    TradeGuideScreen(onBack)
}
