/*
 * Two button labels, "更换" and "已关注", held as object properties so each lambda is built once. Both
 * set colour from LuyiColor rather than taking the button's content colour.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.theme.LuyiColor

/**
 * Shared single-instance labels; the RowScope receiver fits a Material3 button's content slot.
 */
internal object ProfileHomeButtonLabels {
    internal val changeLabel: @Composable RowScope.() -> Unit = {
        Text(text = "更换", color = LuyiColor.primary, fontSize = 13.sp)
    }
    /**
     * Bold secondary-colour text, so the followed state looks muted next to the primary-coloured
     * change label.
     */
    internal val followedLabel: @Composable RowScope.() -> Unit = {
        Text(text = "已关注", color = LuyiColor.textSecondary, fontWeight = FontWeight.Bold, fontSize = 14.sp)
    }
}
