package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/** A destination of the root navigation graph, drawn by [Render]. */
interface Route {
    @Composable
    fun Render(scope: AnimatedContentScope, entry: NavBackStackEntry)
}
