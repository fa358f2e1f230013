/*
 * Hosts ConfirmScreen as a navigation destination, turning its order-id result into either a
 * payment navigation or the back action.
 */
package com.jalralio.esports

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.ConfirmScreen

/** 确认页路由（orderId > 0 时跳支付页，否则返回）。 */
class LuyiRootConfirmDestination(
    private val back: () -> Unit,
    private val nav: NavHostController
) {

    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") ac: androidx.compose.animation.AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") bse: NavBackStackEntry
    ) {
        // Keyed on nav and back so the lambda is rebuilt if either changes; e.g. orderId 7 opens
        // Routes.pay(7), while 0 or -1 calls back().
        val onPay = remember(nav, back) {
            { orderId: Int ->
                if (orderId > 0) nav.navigate(Routes.pay(orderId)) else back()
            }
        }
        ConfirmScreen(onBack = back, onResult = onPay)
    }
}
