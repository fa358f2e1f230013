/*
 * Shows a user's profile home for the "id" argument and maps its following and edit actions to
 * fixed routes on the given controller.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.ProfileHomeScreen

/** 个人主页；onEditProfile → profile-edit；onOpenFollowing → following */
@Suppress("FunctionName")
internal class ProfileHomeRouteContent(
    private val back: () -> Unit,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing or non-numeric id becomes 0, so "42" yields 42, and "x" or an absent argument
        // yields 0.
        val pid = entry.arguments?.getString("id")?.toIntOrNull() ?: 0
        // Both navigation lambdas are remembered per nav, and neither depends on pid.
        ProfileHomeScreen(
            userId = pid,
            onBack = back,
            onOpenFollowing = remember(nav) { { nav.navigate("following") } },
            onEditProfile = remember(nav) { { nav.navigate("profile-edit") } },
        )
    }
}
