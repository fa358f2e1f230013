/*
 * Turns a back-stack entry into the activity detail page, passing the parsed id and the route's
 * back callback to the screen.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.jalralio.esports.ui.screen.ActivityDetailScreen

internal class ActivityDetailRoute(val onBack: () -> Unit)

/** “活动详情”页; a missing or non-numeric id falls back to 0. */
@Composable
internal operator fun ActivityDetailRoute.invoke(
    contentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    /**
     * The argument is read as a string, so "42" parses to 42.
     */
    val id = entry.arguments?.getString("id")?.toIntOrNull() ?: 0
    ActivityDetailScreen(id, onBack)
}
