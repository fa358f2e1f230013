/*
 * Runs the PC QR login screen with the "ticket" argument and, when the screen reports done,
 * returns to the "shell" destination, either by popping back to it or by opening it fresh.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.PcQrLoginScreen

/** 扫码登录 PC；完成后回到 shell */
internal class PcQrLoginDestination(
    private val back: () -> Unit,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing ticket becomes an empty string rather than null.
        val ticket = backStackEntry.arguments?.getString("ticket").orEmpty()
        val onHome = remember(nav) {
            {
                // popBackStack returns false when "shell" is not on the back stack, and only then
                // is shell opened as a new entry.
                if (!nav.popBackStack("shell", inclusive = false)) {
                    nav.navigate("shell") {
                        // This removes any shell entry and everything above it before the new one
                        // is added, and launchSingleTop avoids stacking a second copy.
                        popUpTo("shell") { inclusive = true }
                        launchSingleTop = true
                    }
                }
            }
        }
        PcQrLoginScreen(
            ticket = ticket,
            onBack = back,
            onDone = onHome,
        )
    }
}
