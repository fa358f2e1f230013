/*
 * Shows the esports member screen and supplies it four actions: back, navigation to
 * "member/rules", navigation to "member/orders", and an open action that only shows a confirmation
 * message.
 */
package com.jalralio.esports

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.screen.MemberScreen

// 电竞会员（查看规则 / 跳订单列表 / 开通会员）
internal class MemberRoute(
    private val back: () -> Unit,
    private val nav: NavHostController,
    private val context: Context,
) : Route {
    @Composable
    override fun Render(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val onRules: () -> Unit = remember(nav) { { nav.navigate("member/rules") } }
        val onOrders: () -> Unit = remember(nav) { { nav.navigate("member/orders") } }
        // Keyed on context rather than nav because it only calls the toast helper with the opened
        // message; no navigation happens here.
        val onOpen: () -> Unit = remember(context) { { context.toast("会员已开通") } }
        MemberScreen(back, onRules, onOrders, onOpen)
    }
}
