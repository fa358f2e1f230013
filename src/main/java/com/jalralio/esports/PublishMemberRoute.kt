/*
 * Shows the publish-member screen with the back action and an orders action that navigates to
 * "member/orders".
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.PublishMemberScreen

// 发布会员
internal class PublishMemberRoute(private val back: () -> Unit, private val nav: NavHostController) : Route {
    @Composable
    override fun Render(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Remembered against nav so recomposition reuses the callback; each call pushes a new
        // "member/orders" entry onto the back stack.
        val onOrders: () -> Unit = remember(nav) { { nav.navigate("member/orders") } }
        PublishMemberScreen(back, onOrders)
    }
}
