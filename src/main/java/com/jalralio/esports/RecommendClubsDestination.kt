/*
 * Lists recommended clubs and opens a club's detail when one is picked, by navigating to the
 * "club/{id}" route. The back callback is passed through unchanged.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.RecommendClubsScreen

/** 推荐俱乐部列表 */
internal class RecommendClubsDestination(
    private val back: () -> Unit,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Remembered on nav, so the lambda keeps its identity across recompositions. A clubId of 7
        // navigates to "club/7".
        val onClubClick = remember(nav) {
            { clubId: Int -> nav.navigate("club/$clubId") }
        }
        RecommendClubsScreen(
            onBack = back,
            onOpenClub = onClubClick,
        )
    }
}
