/*
 * Shows the search screen and turns each order or esportsman tap into navigation to a destination
 * built from the tapped id.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.SearchScreen

class SearchRoute(
    private val back: () -> Unit,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Each click lambda takes the id from SearchScreen and passes it to Routes.orderDetail or
        // Routes.esportsman, whose result goes to navigate.
        SearchScreen(
            back = back,
            onOrderClick = { id -> nav.navigate(Routes.orderDetail(id)) },
            onEsportsmanClick = { id -> nav.navigate(Routes.esportsman(id)) },
        )
    }
}
