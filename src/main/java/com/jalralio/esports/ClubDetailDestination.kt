/*
 * Turns a navigation entry into the club detail screen. The integer "id" argument becomes clubId,
 * and three remembered callbacks turn screen events into navigate calls: one to the workbench, one
 * to an esportsman's detail and one to the club chat route that Routes.imClubChat builds.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.ClubDetailScreen

/** 俱乐部详情，可进入工作台、陪玩详情与俱乐部聊天 */
internal class ClubDetailDestination(
    private val back: () -> Unit,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // With no arguments, or no "id" key, clubId is 0.
        val clubId = backStackEntry.arguments?.getInt("id") ?: 0
        val onWorkbench = remember(nav) { { nav.navigate("club/workbench") } }
        // An esportsmanId of 12 navigates to "esportsman/12".
        val onEsportsman = remember(nav) { { esportsmanId: Int -> nav.navigate("esportsman/$esportsmanId") } }
        val onChat = remember(nav) { { cid: Int -> nav.navigate(Routes.imClubChat(cid)) } }
        ClubDetailScreen(
            clubId = clubId,
            onBack = back,
            onWorkbench = onWorkbench,
            onEsportsman = onEsportsman,
            onChat = onChat,
        )
    }
}
