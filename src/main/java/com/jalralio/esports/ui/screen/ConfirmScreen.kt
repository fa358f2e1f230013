package com.jalralio.esports.ui.screen

import androidx.compose.ui.graphics.Color

/**
 * Values are ARGB with a leading FF alpha, so every color here is fully opaque.
 */
internal val Ink = Color(0xFF23203A)
private val PathGray = Color(0xFF8A879C)
private val ChipBorder = Color(0xFFB8D2FF)
private val TitleTip = Color(0xFFB3B0C2)
private val TipBg = Color(0xFFFFF4E5)
private val TipFg = Color(0xFFB9701C)
private val SoftBg = Color(0xFFF7F8FB)
private val DividerColor = Color(0xFFE6E4EE)
private val SegTip = Color(0xFFE08A8A)
private val ReqRed = Color(0xFFFF3D2E)
private val FillBg = Color(0xFFE8F1FF)
private val Placeholder = Color(0xFFB3B0C2)
private val FieldDivider = Color(0xFFF0EEF4)
private val GBorder = Color(0xFFE8E6EE)
private val GOnBg = Color(0xFFF2F7FF)
private val GFee = Color(0xFFE8431C)
private val GX = Color(0xFFC2BFD0)
internal val RuleNoBg = Color(0xFFFFEDE5)
internal val RuleNoFg = Color(0xFFFF5A1F)
internal val RuleText = Color(0xFF6A677C)
private val TotalRed = Color(0xFFFF5A1F)
private val PbSub = Color(0xFF9A96A8)

// Whole amounts are shown without decimals, others with two.
internal fun amountText(v: Double) = if (v % 1.0 == 0.0) v.toInt().toString() else "%.2f".format(v)

/**
 * Any type other than "wechat" or "qq", including an empty or unknown value, is treated as a phone
 * number; keep these cases in step with contactPlaceholder.
 */
private fun contactLabel(type: String) = when (type) {
    "wechat" -> "微信号"
    "qq" -> "QQ 号"
    else -> "手机号"
}

/**
 * Uses the same fallback as contactLabel, so a field's label and hint always match.
 */
private fun contactPlaceholder(type: String) = when (type) {
    "wechat" -> "请输入微信号"
    "qq" -> "请输入 QQ 号"
    else -> "请输入手机号"
}
