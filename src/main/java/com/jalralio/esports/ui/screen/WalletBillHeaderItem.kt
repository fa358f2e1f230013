/*
 * Renders a section heading with fixed labels, where the heading's action invokes the supplied
 * onBill callback.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalralio.esports.ui.common.SectionHead

internal class WalletBillHeaderItem(private val onBill: () -> Unit) {
    @Composable operator fun invoke(scope: LazyItemScope) { SectionHead("收支明细", "完整账单", onBill) }
}
