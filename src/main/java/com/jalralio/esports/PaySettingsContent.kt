/*
 * Hosts PaySettingsScreen inside navigation: the pay password and wallet agreement items push
 * their routes on nav, while account binding hands off to bindPayAccount.
 */
package com.jalralio.esports

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.PaySettingsScreen

class PaySettingsContent(
    private val back: () -> Unit,
    private val nav: NavHostController,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        PaySettingsScreen(
            onBack = back,
            onPayPassword = { nav.navigate("pay-password") },
            onBindAccount = { account -> bindPayAccount(context, account, "pay") },
            onWalletAgreement = { nav.navigate("wallet-agreement") },
        )
    }
}
