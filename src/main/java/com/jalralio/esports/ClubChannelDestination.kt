/*
 * Renders the club channel screen for a navigation entry by reading its integer "id" argument and
 * passing it, together with the back callback, to ClubChannelScreen.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.ClubChannelScreen

/** 俱乐部频道 */
internal class ClubChannelDestination(
    private val back: () -> Unit,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Bundle.getInt returns 0 for a missing key, and a missing bundle also falls back to 0, so
        // channel 0 is used in both cases.
        val id = backStackEntry.arguments?.getInt("id") ?: 0
        ClubChannelScreen(
            channelId = id,
            onBack = back,
        )
    }
}
