/*
 * Passes the withdraw-records and bill callbacks to QuickRow, rendering it as one lazy list item.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class WalletQuickRowItem(
    private val onWithdrawRecords: () -> Unit,
    private val onBill: () -> Unit,
) {
    @Composable operator fun invoke(scope: LazyItemScope) { QuickRow(onWithdrawRecords, onBill) }
}
