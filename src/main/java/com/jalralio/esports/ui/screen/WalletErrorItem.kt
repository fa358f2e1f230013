/*
 * Shows the view model's error in ErrorBox, or a fixed message when error is null; retrying calls
 * load again.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalralio.esports.ui.common.ErrorBox

internal class WalletErrorItem(private val vm: WalletViewModel) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        ErrorBox(vm.error ?: "加载失败") { vm.load() }
    }
}
