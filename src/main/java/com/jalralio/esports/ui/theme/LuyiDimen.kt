package com.jalralio.esports.ui.theme

import androidx.compose.ui.unit.dp

/** 圆角/间距/底栏高 */
object LuyiDimen {
    /**
     * Theme uses RadiusSm for both extraSmall and small shapes.
     */
    val RadiusSm = 6.dp
    val Radius = 10.dp
    val RadiusLg = 12.dp
    val RadiusXl = 18.dp
    val PageH = 16.dp
    val CardGap = 12.dp
    val CardPadding = 14.dp
    val BarHeight = 50.dp
}
