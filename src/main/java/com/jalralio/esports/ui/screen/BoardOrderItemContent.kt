/*
 * Draws one board card for a list index and passes that order's id to the detail callback when
 * tapped.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.jalralio.esports.core.net.BoardOrder

internal class BoardOrderItemContent(
    private val orders: List<BoardOrder>,
    private val onOpenDetail: (Int) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val o = orders[index]
        BoardCard(o, { onOpenDetail(o.id) })
    }
}
