/*
 * Hosts WalletScreen as a navigation destination and gives it a callback for each wallet action.
 * Recharge, withdraw, withdrawal records and bill each navigate to their own route, while back
 * uses the supplied action.
 */
package com.jalralio.esports

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.WalletScreen

class LuyiRootWalletDestination(
    private val back: () -> Unit,
    private val nav: NavHostController
) {

    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") ac: androidx.compose.animation.AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") bse: NavBackStackEntry
    ) {
        // Each lambda is remembered against nav, so recomposition hands WalletScreen the same
        // instances unless the controller changes.
        val onRecharge = remember(nav) { { nav.navigate("recharge") } }
        val onWithdraw = remember(nav) { { nav.navigate("withdraw") } }
        val onWithdrawRecords = remember(nav) { { nav.navigate("withdraw/records") } }
        val onBill = remember(nav) { { nav.navigate("bill") } }
        WalletScreen(
            onBack = back,
            onRecharge = onRecharge,
            onWithdraw = onWithdraw,
            onWithdrawRecords = onWithdrawRecords,
            onBill = onBill
        )
    }
}
