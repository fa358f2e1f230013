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

    // camelCase names read by the screens; same values as above (JVM names as in LuyiColor).
    @get:JvmName("radiusSm") val radiusSm get() = RadiusSm
    val radiusSmall get() = RadiusSm
    @get:JvmName("radius") val radius get() = Radius
    val radiusMd get() = Radius
    @get:JvmName("radiusLg") val radiusLg get() = RadiusLg
    @get:JvmName("radiusXl") val radiusXl get() = RadiusXl
    @get:JvmName("pageH") val pageH get() = PageH
    @get:JvmName("cardGap") val cardGap get() = CardGap
    @get:JvmName("cardPadding") val cardPadding get() = CardPadding
}
