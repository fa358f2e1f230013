/*
 * Hosts LoginScreen in the root navigation graph. On login, it starts the post-login setup in the
 * given coroutine scope and moves to "shell", while the agreement and privacy links open legal
 * routes. The prefNotice state is shared with that setup, which sets it after binding completes.
 */
package com.jalralio.esports

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.LoginScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * LuyiRoot 内 Login 路由的内容：登录后启动绑定流程，并跳转到 shell 同时移除 login。
 */
class LuyiRootLoginDestination(
    private val scope: CoroutineScope,
    private val context: Context,
    private val nav: NavHostController,
    private val prefNotice: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") ac: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") bse: NavBackStackEntry
    ) {
        val onLogin = remember(scope, context, nav) {
            {
                // launch returns at once, so the navigation below does not wait for the binding,
                // and prefNotice may change after the shell is showing.
                scope.launch { luyiRootLoginLaunch(context, prefNotice) }
                nav.navigate("shell") {
                    popUpTo("login") { inclusive = true }
                }
            }
        }
        val onAgreement = remember(nav) { { nav.navigate("legal/agreement") } }
        val onPrivacy = remember(nav) { { nav.navigate("legal/privacy") } }
        LoginScreen(
            onLoggedIn = onLogin,
            onUserAgreement = onAgreement,
            onPrivacyPolicy = onPrivacy
        )
    }
}
