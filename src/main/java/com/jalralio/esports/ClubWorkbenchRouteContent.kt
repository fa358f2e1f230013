/*
 * Shows ClubWorkbenchScreen and turns each of its four callbacks after back into a navigation on
 * the NavHostController.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.ClubWorkbenchScreen

class ClubWorkbenchRouteContent(private val back: () -> Unit, private val nav: NavHostController) {
    /**
     * In order, the callbacks go to "club/<id>", the route from Routes.runnerWorkbench(id),
     * "club/<id>/dm/0" and the fixed "club/qr-login" route.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) { ClubWorkbenchScreen(back, { id -> nav.navigate("club/$id") }, { id -> nav.navigate(Routes.runnerWorkbench(id)) }, { id -> nav.navigate("club/$id/dm/0") }, { nav.navigate("club/qr-login") }) }
}
