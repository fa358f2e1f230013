/*
 * Shows the activity list and turns the id of a tapped activity into navigation to the route
 * string that Routes.activityDetail builds for it.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.ActivityListScreen

// 活动列表
// onOpen：打开活动详情（Routes.activityDetail）
internal class ActivityListRoute(
    private val back: () -> Unit,
    private val nav: NavHostController,
) : Route {
    @Composable
    override fun Render(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Remembered per nav so the screen gets a stable callback; the id passes straight through,
        // so 7 becomes Routes.activityDetail(7).
        val onOpen: (Int) -> Unit = remember(nav) {
            { id -> nav.navigate(Routes.activityDetail(id)) }
        }
        ActivityListScreen(back, onOpen)
    }
}
