package com.jalralio.esports.ui.screen

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** 消息类目元数据：key / 文案 / 颜色 / 图标。 */
/**
 * Data class, so two entries are equal only when key, label, color, icon and takesOver all match.
 */
data class MsgCategoryMeta(
    val key: String,
    val label: String,
    val color: Color,
    val icon: ImageVector,
    val takesOver: String?,
)
