/*
 * Passes the recharge and withdraw callbacks to ActionRow, rendering it as a single lazy list
 * item.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class WalletActionRowItem(
    private val onRecharge: () -> Unit,
    private val onWithdraw: () -> Unit,
) {
    @Composable operator fun invoke(scope: LazyItemScope) { ActionRow(onRecharge, onWithdraw) }
}
