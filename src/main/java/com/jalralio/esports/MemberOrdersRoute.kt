/*
 * Renders the member orders screen with the supplied back action; Render uses neither the
 * animation scope nor the entry's arguments.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.MemberOrdersScreen

// 会员订单
internal class MemberOrdersRoute(private val back: () -> Unit) : Route {
    @Composable
    override fun Render(scope: AnimatedContentScope, entry: NavBackStackEntry) = MemberOrdersScreen(back)
}
