/*
 * Lists recommended runners and, when one is picked, opens the "esportsman/{id}" route, which is
 * the same route the club detail screen uses for esportsmen.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.RecommendRunnersScreen

/** 推荐陪玩列表 */
internal class RecommendRunnersDestination(
    private val back: () -> Unit,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Keyed on nav, so the callback stays stable while nav is unchanged. A runnerId of 3
        // navigates to "esportsman/3".
        val onRunnerClick = remember(nav) {
            { runnerId: Int -> nav.navigate("esportsman/$runnerId") }
        }
        RecommendRunnersScreen(
            onBack = back,
            onOpenRunner = onRunnerClick,
        )
    }
}
