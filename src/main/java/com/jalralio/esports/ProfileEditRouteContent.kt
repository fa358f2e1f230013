package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.ProfileEditScreen

/** 编辑个人主页；onSaved 返回上一页 */
@Suppress("FunctionName")
internal class ProfileEditRouteContent(
    private val back: () -> Unit,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * onBack is the caller's back, while onSaved only pops the top entry off nav's stack.
     * The two exits are deliberately different.
     */
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        ProfileEditScreen(
            onBack = back,
            onSaved = remember(nav) { { nav.popBackStack() } },
        )
}
