/*
 * Shared helpers for the message screens. A fixed category table supplies the label, color and
 * icon for each raw category key, and any unknown key falls back to the "system" entry. Chip
 * indexes map to category keys for filtering. Network JSON objects become NotifyMsg values or int
 * maps, and server timestamps become short list labels relative to the device's current date. Two
 * small composables draw a round icon and an unread-count badge.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.theme.LuyiColor

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** 导航回调，由上层提供；默认为 null。 */
val LocalLuyiNavigate: ProvidableCompositionLocal<((String) -> Unit)?> = staticCompositionLocalOf { null }

/**
 * Lookups match on key with first{}, so keys should stay unique, and the "system" entry must
 * remain because resolveMsgCategory falls back to it.
 */
val MSG_CATEGORY_META: List<MsgCategoryMeta> = listOf(
    MsgCategoryMeta("system", "系统通知", Color(0xFF2F6BFF), Icons.Filled.Notifications, null),
    MsgCategoryMeta("pay", "支付助手", Color(0xFF07C160), Icons.Filled.Payments, null),
    MsgCategoryMeta("wallet", "钱包服务", Color(0xFFFF9C19), Icons.Filled.AccountBalanceWallet, null),
    MsgCategoryMeta("income", "收入通知", Color(0xFFFA5151), Icons.AutoMirrored.Filled.TrendingUp, null),
    MsgCategoryMeta("order", "订单助手", Color(0xFF7A5CFF), Icons.AutoMirrored.Filled.ReceiptLong, null),
    MsgCategoryMeta("audit", "审核通知", Color(0xFF8A8F99), Icons.Filled.VerifiedUser, null),
)

val MSG_CHIPS = listOf(0 to "全部", 1 to "系统通知", 2 to "支付助手", 3 to "钱包服务", 4 to "收入通知")
/**
 * Chip 0 and any index outside 1..4 give an empty string; the order and audit categories have no
 * chip.
 */
fun msgChipCategory(chip: Int): String = when (chip) { 1 -> "system"; 2 -> "pay"; 3 -> "wallet"; 4 -> "income"; else -> "" }

/**
 * Unknown or blank keys fold into "system", so the first{} in msgCategoryMeta finds an entry for
 * any input.
 */
fun resolveMsgCategory(raw: String): String = if (MSG_CATEGORY_META.any { it.key == raw }) raw else "system"
fun msgCategoryMeta(raw: String): MsgCategoryMeta = MSG_CATEGORY_META.first { it.key == resolveMsgCategory(raw) }

/** "yyyy-MM-ddTHH:mm..." → 今天显示 HH:mm；昨天显示 昨天；否则 MM-dd。 */
fun fmtMsgTime(raw: String): String {
    if (raw.isBlank()) return ""
    // Turning 'T' into a space puts the time at characters 11 to 16, e.g. "…-05T09:30:00" gives
    // "09:30".
    val s = raw.replace('T', ' ').trim()
    // Input too short to hold a yyyy-MM-dd day is returned trimmed but otherwise unchanged.
    if (s.length < 10) return s
    val day = s.substring(0, 10)
    val hhmm = if (s.length >= 16) s.substring(11, 16) else ""
    val todayStr = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    // Matching is plain string equality against the default-locale format, so the raw day must use
    // the same zero-padded form. A same-day value without a time shows the "today" label.
    if (day == todayStr) return hhmm.ifBlank { "今天" }
    // Subtracting one day through Calendar rolls back correctly across month and year boundaries.
    val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
    if (day == SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)) return "昨天"
    return day.substring(5) // "MM-dd"
}

/**
 * A blank title is replaced by the default label. Both "is_read" and "read" are passed to bool as
 * keys for the read flag.
 */
fun JsonObject.toNotifyMsg() = NotifyMsg(
    id = intFromObject(this, "id"), category = str(this, "category"),
    title = str(this, "title").ifBlank { "通知" }, content = str(this, "content"),
    createdAt = str(this, "created_at"), isRead = bool(this, "is_read", "read"),
    orderId = intFromObject(this, "order_id"),
)

/**
 * Entries that are not primitives, or whose content does not parse as an Int, are dropped, e.g.
 * {"a":"3","b":"x","c":{}} gives {"a":3}.
 */
fun JsonObject.intMap(): Map<String, Int> = entries.mapNotNull { (k, v) ->
    (v as? JsonPrimitive)?.content?.toIntOrNull()?.let { k to it }
}.toMap()

/**
 * box is the circle's diameter and size is the icon's size, both in dp. The icon carries no
 * content description.
 */
@Composable fun RoundIconBox(icon: ImageVector, color: Color, box: Int, size: Int) {
    Box(Modifier.size(box.dp).clip(CircleShape).background(color), contentAlignment = Alignment.Center) {
        Icon(icon, null, Modifier.size(size.dp), tint = Color.White)
    }
}

/** 响应含 enabled 字段时按其值，否则默认启用。 */
fun smartServiceEnabled(el: JsonElement?): Boolean {
    val hasFlag = (el as? JsonObject)?.containsKey("enabled") == true
    // A missing object, a non-object element, or a missing key all count as enabled. Only a
    // present "enabled" key is read.
    return !hasFlag || bool(el, "enabled")
}

/** 消息类目未读小角标（>99 显示 99+）。 */
@Composable fun UnreadBadge(n: Int) {
    // Zero is still drawn as "0", so callers decide whether to show the badge at all.
    Box(
        Modifier.clip(RoundedCornerShape(10.dp)).background(LuyiColor.danger)
            .padding(horizontal = 7.dp, vertical = 2.dp),
    ) { Text(if (n > 99) "99+" else "$n", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
}
