/*
 * Bold 15 sp button label that shows a fixed processing message instead of text while loading is
 * true.
 */
package com.jalralio.esports.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.PrimaryButtonText(loading: Boolean, text: String) {
    Text(text = if (loading) "处理中…" else text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}
