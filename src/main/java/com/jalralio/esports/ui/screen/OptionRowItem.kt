/*
 * Draws one option chip for the entry at index, selected when it equals selected; a click passes
 * the option to onSelect through a handler remembered per callback and option.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.jalralio.esports.ui.common.Chip

@Composable
fun LazyItemScope.OptionRowItem(
    index: Int,
    items: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
) {
    val option = items[index]
    Chip(
        text = option,
        selected = option == selected,
        onClick = remember(onSelect, option) { OptionSelect(onSelect, option) },
    )
}
