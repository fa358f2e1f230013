/*
 * Adapts AccountSecurityScreen to a navigation destination: real-name and cancel-account actions
 * push routes on nav, while the Douyin and WeChat bindings call helpers with the held Context.
 */
package com.jalralio.esports

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.AccountSecurityScreen

class AccountSecurityContent(
    private val back: () -> Unit,
    private val nav: NavHostController,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        AccountSecurityScreen(
            onBack = back,
            onRealname = { nav.navigate("realname") },
            onCancelAccount = { nav.navigate("settings") },
            onBindDouyin = { bindPayAccount(context, "douyin", "login") },
            onBindWechat = { bindWechatAccount(context) },
        )
    }
}
