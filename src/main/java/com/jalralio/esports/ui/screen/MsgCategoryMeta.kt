package com.jalralio.esports.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Data class, so two entries are equal only when key, label, color and icon all match.
 */
data class MsgCategoryMeta(
    val key: String,
    val label: String,
    val color: Color,
    val icon: ImageVector,
)
