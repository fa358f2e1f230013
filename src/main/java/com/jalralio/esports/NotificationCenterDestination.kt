/*
 * Destination for the notification center that turns a tapped notification's link into an in-app
 * route through DeepLink and navigates there.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.push.DeepLink
import com.jalralio.esports.ui.screen.NotificationCenterScreen

class NotificationCenterDestination(private val back: () -> Unit, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The handler is remembered with nav as its key, so it is rebuilt only when the controller
        // changes.
        val onLink = remember(nav) {
            { link: String ->
                // 解析 deepLink 为 app 内路由，无法识别时不跳转
                DeepLink.routeOf(link)?.let { nav.navigate(it) }
                // An explicit Unit makes the lambda return Unit in both branches instead of the
                // nullable result of let.
                Unit
            }
        }
        NotificationCenterScreen(back, onLink)
    }
}
