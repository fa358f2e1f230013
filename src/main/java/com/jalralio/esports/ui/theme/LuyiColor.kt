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

    // The screens read the palette in camelCase; these names give the same values as above. The
    // JVM names keep their getters apart from the PascalCase ones (same name once mangled).
    @get:JvmName("primary") val primary get() = Primary
    @get:JvmName("primaryDeep") val primaryDeep get() = PrimaryDeep
    @get:JvmName("primaryLight") val primaryLight get() = PrimaryLight
    @get:JvmName("primarySoft") val primarySoft get() = PrimarySoft
    @get:JvmName("success") val success get() = Success
    @get:JvmName("warning") val warning get() = Warning
    @get:JvmName("danger") val danger get() = Danger
    @get:JvmName("text") val text get() = Text
    @get:JvmName("text2") val text2 get() = Text2
    @get:JvmName("textSecondary") val textSecondary get() = TextSecondary
    @get:JvmName("textFaint") val textFaint get() = TextFaint
    @get:JvmName("line") val line get() = Line
    @get:JvmName("bg") val bg get() = Bg
    @get:JvmName("bgSoft") val bgSoft get() = BgSoft
    @get:JvmName("white") val white get() = White
    @get:JvmName("acceptGold") val acceptGold get() = AcceptGold
    @get:JvmName("publishBlue") val publishBlue get() = PublishBlue

    // Names some screens read for roles the palette above already covers.
    val textPrimary get() = Text                 // 正文
    val sub get() = TextSecondary                // 字段标签
    val muted get() = TextSecondary              // 说明文字
    val textBrandBold get() = Primary            // 金额（品牌色粗体）
    val pay get() = Danger                       // 应付金额
    val card get() = White                       // 卡片/底栏底色
    val cardBorder get() = Line                  // 卡片内分隔线
    val bg_0d7 get() = Bg                        // 页面底
    val brand_soft_icon_bg get() = PrimarySoft   // 品牌浅色底
    @get:JvmName("gold") val gold get() = AcceptGold
    val Gold get() = AcceptGold
    val neon get() = Primary
    val accent get() = PrimaryLight
    val mint get() = Success
}
