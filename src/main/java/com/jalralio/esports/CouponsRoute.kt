/*
 * Renders the coupons screen with the supplied back action; neither scope nor entry is read, so no
 * arguments are passed.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.CouponsScreen

// 优惠券
internal class CouponsRoute(private val back: () -> Unit) : Route {
    @Composable
    override fun Render(scope: AnimatedContentScope, entry: NavBackStackEntry) = CouponsScreen(back)
}
