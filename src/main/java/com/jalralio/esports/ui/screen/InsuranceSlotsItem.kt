/*
 * Draws one insurance slot chip for the entry at index, shown as selected when its count equals
 * the shared state; a click stores that count in the state through a handler remembered per count.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

import com.jalralio.esports.ui.common.Chip

@Composable
fun LazyItemScope.InsuranceSlotsItem(
    index: Int,
    items: List<Int>,
    insuranceSlotsDelegate: MutableIntState,
) {
    val slots = items[index]
    Chip(
        text = "$slots 格",
        selected = slots == insuranceSlotsDelegate.intValue,
        onClick = remember(slots) { InsuranceSlotSelect(slots, insuranceSlotsDelegate) },
    )
}
