/*
 * Renders BalanceCard from the wallet view model as one lazy list item.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class WalletBalanceItem(private val vm: WalletViewModel) {
    @Composable operator fun invoke(scope: LazyItemScope) { BalanceCard(vm) }
}
