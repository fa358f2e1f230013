/*
 * Lets a navigation destination show ClubQrLoginScreen through a composable invoke operator that
 * passes along the back callback given at construction.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.ClubQrLoginScreen

class ClubQrLoginRouteContent(private val back: () -> Unit) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) { ClubQrLoginScreen(back) }
}
