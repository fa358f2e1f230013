/*
 * Shows ClubHomeScreen for a navigation destination and turns two of its callbacks into
 * navigations on the NavHostController.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.ClubHomeScreen

class ClubHomeRouteContent(private val back: () -> Unit, private val nav: NavHostController) {
    /**
     * The second callback takes an id and goes to "club/<id>"; the third always goes to the fixed
     * "club/workbench" route.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) { ClubHomeScreen(back, { id -> nav.navigate("club/$id") }, { nav.navigate("club/workbench") }) }
}
