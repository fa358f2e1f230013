/*
 * Renders the player screen for a navigation entry: it parses the "id" argument as an integer and
 * maps the screen's callbacks to navigation on the given controller.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.EsportsmanScreen

/** 选手界面，路由参数 id（缺失或无效时为 0） */
@Suppress("FunctionName")
internal class EsportsmanRouteContent(
    private val back: () -> Unit,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing or non-numeric argument falls back to 0, so "17" gives 17, and "abc" or no
        // argument gives 0.
        val eid = entry.arguments?.getString("id")?.toIntOrNull() ?: 0
        // The order callback captures eid, so it is remembered per nav and eid; the club and chat
        // callbacks take their values as parameters and are keyed on nav alone.
        EsportsmanScreen(
            runnerId = eid,
            onBack = back,
            onPickOrder = remember(nav, eid) {
                { gameId: Int, patchId: Int ->
                    nav.navigate(Routes.gameZone(gameId, eid, patchId))
                }
            },
            onOpenClub = remember(nav) { { orgId -> nav.navigate("club/$orgId") } },
            onOpenImChat = remember(nav) {
                { convNo, displayUserName -> nav.navigate(Routes.imChat(convNo, displayUserName)) }
            },
        )
    }
}
