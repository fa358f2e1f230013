/*
 * Renders the footer row of the board list. While fewer orders are loaded than the view model's
 * total, it shows a load-more button; otherwise it shows an end-of-list note.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jalralio.esports.ui.theme.LuyiColor

internal class BoardLoadMoreItem(
    private val vm: BoardViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
            // With 20 of 35 loaded, the button reads 20/35. Once the size reaches or passes the
            // total, the end note shows instead.
            if (vm.orders.size < vm.total) {
                // The button is disabled while a load is running, so taps during that time start
                // no further loads.
                TextButton(onClick = { vm.loadMore() }, enabled = !vm.loadingMore) {
                    Text(if (vm.loadingMore) "加载中…" else "加载更多（${vm.orders.size}/${vm.total}）")
                }
            } else {
                Text("没有更多了", color = LuyiColor.textFaint, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
