/*
 * Shows the following list and sends a chosen player id to the route built by Routes.esportsman.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.FollowingScreen

/** 关注列表；onEsportsman 打开选手界面 */
@Suppress("FunctionName")
internal class FollowingRouteContent(
    private val back: () -> Unit,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * The lambda is remembered with nav as its key, so recompositions reuse one callback instance
     * while the controller stays the same.
     */
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        FollowingScreen(
            back = back,
            onEsportsman = remember(nav) { { eid -> nav.navigate(Routes.esportsman(eid)) } },
        )
}
