/*
 * Shows the welfare center and passes it only the back callback.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.WelfareScreen

/** 福利中心 */
@Suppress("FunctionName")
internal class WelfareRouteContent(
    private val back: () -> Unit,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * The scope and entry parameters go unused, so this content reads no route arguments.
     */
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = WelfareScreen(onBack = back)
}
