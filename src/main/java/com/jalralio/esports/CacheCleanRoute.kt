/*
 * Wraps the cache-cleaning screen as a navigation destination whose only input is the back
 * callback held by the route object.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.jalralio.esports.ui.screen.CacheCleanScreen

internal class CacheCleanRoute(val onBack: () -> Unit)

/** “清理缓存”。 */
@Composable
internal operator fun CacheCleanRoute.invoke(
    contentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    CacheCleanScreen(onBack)
}
