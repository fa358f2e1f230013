/*
 * Builds a column content lambda holding a single "Scan" dropdown item with a search icon.
 * Clicking it sets the shared scanMenu flag to false and then calls onOpenScan.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * The click handler is remembered with onOpenScan as its key, so it is rebuilt only when that
 * callback changes.
 */
fun homeScreenScanMenuContent(
    onOpenScan: () -> Unit,
    scanMenu: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    // Closes the scan menu before opening the scanner
    val onClick = remember(onOpenScan) {
        {
            scanMenu.value = false
            onOpenScan()
        }
    }
    DropdownMenuItem(
        text = { Text("Scan") },
        onClick = onClick,
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
    )
}
