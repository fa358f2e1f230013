/*
 * Shows the user's coupons as a screen with three status chips over a card list, driven by a
 * CouponsViewModel that loads once on entry and exposes tab, loading, error and visible(). Each
 * coupon stays a raw JsonObject, read through str/num/int/bool helpers that are handed several
 * candidate key names. couponStatus turns a coupon into code 1, 2 or 3 from its status code, used
 * flag, status text and finally its expiry date via daysUntil. CouponCard renders amount,
 * threshold, name and expiry, and dims every coupon whose status is not 1.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.money
import com.jalralio.esports.core.net.num
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.Chip
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiTopBar
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.serialization.json.JsonObject
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 我的优惠券：列表 + 状态 Tab（可用/已使用/已过期）。
 */
@Composable
fun CouponsScreen(onBack: () -> Unit) {
    val vm: CouponsViewModel = viewModel()
    // Keyed on Unit, so loading starts once when the screen enters composition; later reloads come
    // only from the ErrorBox retry.
    LaunchedEffect(Unit) { vm.load() }
    Column(Modifier.fillMaxSize().background(LuyiColor.bg)) {
        LuyiTopBar("我的优惠券", onBack)
        Row(
            Modifier.fillMaxWidth().background(LuyiColor.white)
                .padding(horizontal = LuyiDimen.pageH, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Tab values 1 to 3 are the same codes couponStatus returns, and a chip shows as
            // selected when it equals vm.tab.
            listOf(1 to "可用", 2 to "已使用", 3 to "已过期").forEach { (v, t) ->
                Chip(t, vm.tab == v) { vm.switchTab(v) }
            }
        }
        when {
            // Loading is checked before error, so an old error stays hidden while a retry is
            // running.
            vm.loading -> LoadingBox()
            vm.error != null -> ErrorBox("加载失败：${vm.error}") { vm.load() }
            else -> {
                // An empty result, from the loaded data or the current tab, shows EmptyBox instead
                // of the list.
                val items = vm.visible()
                if (items.isEmpty()) EmptyBox("暂无优惠券")
                else LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = LuyiDimen.pageH, top = 12.dp, end = LuyiDimen.pageH, bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) { items(items) { c -> CouponCard(c) } }
            }
        }
    }
}

@Composable
private fun CouponCard(c: JsonObject) {
    val status = couponStatus(c)
    // Used and expired coupons stay listed but are drawn at half opacity.
    val enabled = status == 1
    val amount = money(c.num("amount", "value"))
    val minAmt = money(c.num("min_amount", "min_price", "threshold"))
    val name = c.str("name", "title").ifBlank { "优惠券" }
    val expire = c.str("expire_at", "end_at", "expired_at")
    Row(
        Modifier.fillMaxWidth().alpha(if (enabled) 1f else 0.5f)
            .background(LuyiColor.white, RoundedCornerShape(LuyiDimen.radiusLg))
            .padding(LuyiDimen.cardPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.width(96.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Row(verticalAlignment = Alignment.Bottom) {
                Text("¥", color = LuyiColor.danger, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 2.dp))
                Text(amount, color = LuyiColor.danger, fontSize = 24.sp, fontWeight = FontWeight.Black)
            }
            Text("满 $minAmt 元可用", color = LuyiColor.textSecondary, fontSize = 11.sp)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(name, color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Spacer(Modifier.height(6.dp))
            // take(10) keeps only the date part of a "yyyy-MM-dd HH:mm:ss" value.
            Text(if (expire.isBlank()) "长期有效" else "有效期至 ${expire.take(10)}", color = LuyiColor.textFaint, fontSize = 11.sp)
        }
    }
}

/** 1可用 2已使用 3已过期。按 status 数值、used/is_used 标志、status_text/status_name、到期日综合判定。 */
fun couponStatus(c: JsonObject): Int {
    val code = c.int("status", "state")
    // An explicit code decides first; any other value, such as 0, falls through to the weaker
    // signals.
    if (code in 1..3) return code
    if (c.bool("used", "is_used")) return 2
    val text = c.str("status_text", "status_name")
    // Expiry words are tested before usage words, so text naming both counts as expired.
    if ("过期" in text || "失效" in text) return 3
    // The "未使用" exclusion is needed because that text also contains "使用"; with it, "未使用" skips
    // this line and returns 1 below.
    if ("使用" in text && "未使用" !in text) return 2
    if ("可用" in text || "未使用" in text) return 1
    val days = daysUntil(c.str("expire_at", "end_at", "expired_at"))
    // Any time left, even less than a full day, counts as at least 1; a missing or unparseable date
    // leaves the coupon available.
    if (days != null && days <= 0) return 3
    return 1
}

/** 距到期的天数，不足一天按一天计；已过期为 0，空或无法解析时为 null。券、权益卡与会员卡共用。 */
internal fun daysUntil(raw: String): Int? {
    if (raw.isBlank()) return null
    return runCatching {
        // Replacing 'T' lets ISO-style values match the space-separated pattern.
        val norm = raw.trim().replace('T', ' ')
        // take(fmt.length) cuts anything after the pattern, so a value with milliseconds or a zone
        // keeps only its first 19 characters.
        val fmt = if (norm.length >= 19) "yyyy-MM-dd HH:mm:ss" else "yyyy-MM-dd"
        // runCatching is inline, so this return null exits daysUntil directly; a parse exception
        // becomes null through getOrNull.
        val date = SimpleDateFormat(fmt, Locale.getDefault()).parse(norm.take(fmt.length)) ?: return null
        // A date-only value stays valid until the end of that day.
        val end = if (fmt.length == 10) date.time + 24 * 60 * 60 * 1000L else date.time
        val diff = end - System.currentTimeMillis()
        // For example, 36 hours remaining rounded up to whole days of 86,400,000 ms gives 2.
        if (diff <= 0) 0 else ((diff + 24 * 60 * 60 * 1000L - 1) / (24 * 60 * 60 * 1000L)).toInt()
    }.getOrNull()
}
