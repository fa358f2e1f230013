package com.jalralio.esports.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Values are 0xAARRGGBB; every alpha byte is FF, so all colors are fully opaque.
 */
object LuyiColor {
    val Primary = Color(0xFF2F6BFF)
    val PrimaryDeep = Color(0xFF1F54D6)
    val PrimaryLight = Color(0xFF5A8AFF)
    val PrimarySoft = Color(0xFFEAF1FF)
    val Success = Color(0xFF07C160)
    val Warning = Color(0xFFFF9C19)
    val Danger = Color(0xFFFA5151)
    val Text = Color(0xFF303133)
    val Text2 = Color(0xFF606266)
    val TextSecondary = Color(0xFF909399)
    val TextFaint = Color(0xFFC0C4CC)
    val Line = Color(0xFFEBEEF5)
    val Bg = Color(0xFFF5F7FA)                 // 页面底
    val BgSoft = Color(0xFFFAFAFA)
    val White = Color.White
    val AcceptGold = Color(0xFFF0A020)
    val PublishBlue = Color(0xFF2F4A7A)
}
