/*
 * Shows WithdrawScreen with the back callback, a callback that pops the back stack, and an
 * account-binding callback that needs an Android Context.
 */
package com.jalralio.esports

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.WithdrawScreen

class WithdrawRouteContent(private val back: () -> Unit, private val nav: NavHostController, private val context: Context) {
    /**
     * The binding callback passes the stored context, the given account and the fixed string "pay"
     * to bindPayAccount.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) { WithdrawScreen(back, { nav.popBackStack() }, { account -> bindPayAccount(context, account, "pay") }) }
}
