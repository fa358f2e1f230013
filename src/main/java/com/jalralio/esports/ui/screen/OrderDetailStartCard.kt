/*
 * Wraps the shared cancel and dispute content in a full-width white card for the order's start
 * stage. It has no confirm or fast-review controls and passes startImgs, cancelPending, vm and
 * both dialog flags straight to CancelDisputeContent.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

internal class OrderDetailStartCard(
    private val startImgs: List<String>,
    private val cancelPending: Boolean,
    private val vm: OrderDetailViewModel,
    private val showCancel: MutableState<Boolean>,
    private val showDispute: MutableState<Boolean>,
) {
@Composable
operator fun invoke(scope: LazyItemScope) {
// These locals mirror the constructor fields, so the content call reads plain locals instead of
// the instance.
val startImgs = this.startImgs
val cancelPending = this.cancelPending
val vm = this.vm
val showCancel = this.showCancel
val showDispute = this.showDispute
 // CancelDisputeContent lays out its own Column with card padding, matching the layout of the done
 // card.
 Card(
 modifier = Modifier.fillMaxWidth(),
 colors = CardDefaults.cardColors(containerColor = LuyiColor.white),
 ) { CancelDisputeContent(startImgs, cancelPending, vm, showCancel, showDispute) }
}
}
