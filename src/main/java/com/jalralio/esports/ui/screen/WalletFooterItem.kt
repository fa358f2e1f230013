/*
 * Feeds ListFooter the view model's loadingMore and hasMore flags plus the number of flows loaded
 * so far.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalralio.esports.ui.common.ListFooter

internal class WalletFooterItem(private val vm: WalletViewModel) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        ListFooter(vm.loadingMore, vm.hasMore, vm.flows.size)
    }
}
