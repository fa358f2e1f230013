/*
 * Renders the member rules screen with the supplied back action; scope and entry are ignored, so
 * the screen needs no route arguments.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.MemberRulesScreen

// 会员规则
internal class MemberRulesRoute(private val back: () -> Unit) : Route {
    @Composable
    override fun Render(scope: AnimatedContentScope, entry: NavBackStackEntry) = MemberRulesScreen(back)
}
