/*
 * Draws one hours chip for the entry at index, shown as selected when its value equals the shared
 * state; a click stores that value in the state through a handler remembered per value.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

import com.jalralio.esports.ui.common.Chip

@Composable
fun LazyItemScope.HoursItem(
    index: Int,
    items: List<Int>,
    hoursDelegate: MutableIntState,
) {
    val hours = items[index]
    Chip(
        text = "$hours 小时",
        selected = hours == hoursDelegate.intValue,
        onClick = remember(hours) { HoursSelect(hours, hoursDelegate) },
    )
}
