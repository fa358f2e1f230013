/*
 * Renders the flow object at the given index with FlowRow, so index must lie within items.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonObject

class WalletFlowItem(private val items: List<JsonObject>) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) { FlowRow(items[index]) }
}
