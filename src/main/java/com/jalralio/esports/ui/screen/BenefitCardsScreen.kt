/*
 * Shows a user's benefit cards under three tabs, with a view model supplying the loading flag, the
 * error, the selected tab and the visible list. The screen asks for a load once it enters
 * composition, then shows loading, error, empty or list content. Each JSON card goes to a row that
 * builds its name, glyph, usage line and expiry line, with fallbacks for blank fields. cardStatus
 * turns a card's fields into the codes 1, 2 and 3, which are also the tab keys, and the row dims
 * any card whose code is not 1.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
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
import com.jalralio.esports.core.net.intField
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

/** 我的权益卡：可用 / 已用完 / 已过期三 tab。 */
@Composable
fun BenefitCardsScreen(onBack: () -> Unit) {
    val vm: BenefitCardsViewModel = viewModel()
    // Keyed on Unit, the load runs once per entry into composition and not on recomposition; later
    // retries come only from the error box.
    LaunchedEffect(Unit) { vm.load() }

    Column(Modifier.fillMaxSize().background(LuyiColor.bg)) {
        LuyiTopBar(title = "我的权益卡", onBack = onBack)
        Row(
            Modifier.fillMaxWidth().background(LuyiColor.white)
                .padding(horizontal = LuyiDimen.pageH, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The keys 1, 2 and 3 are the same codes that cardStatus returns.
            listOf(1 to "可用", 2 to "已用完", 3 to "已过期").forEach { (k, label) ->
                Chip(label, vm.tab == k) { vm.switchTab(k) }
            }
        }
        when {
            // Loading is checked before error, so an earlier error stays hidden while a reload is
            // running.
            vm.loading -> LoadingBox()
            vm.error != null -> ErrorBox("加载失败：${vm.error}") { vm.load() }
            else -> {
                val list = vm.visible()
                if (list.isEmpty()) {
                    EmptyBox("暂无权益卡")
                } else {
                    LazyColumn(
                        contentPadding = PaddingValues(
                            start = LuyiDimen.pageH, top = 12.dp,
                            end = LuyiDimen.pageH, bottom = 16.dp,
                        ),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        items(list) { c ->
                            BenefitCardRow(c)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun BenefitCardRow(c: JsonObject) {
    val s = cardStatus(c)
    val active = s == 1
    // A blank name becomes 权益卡, and a blank glyph falls back to the first character of that
    // resolved name.
    val name = c.str("name", "title").ifBlank { "权益卡" }
    val glyph = c.str("glyph").ifBlank { name.take(1) }
    val type = c.str("card_type", "type")
    val value = money(c.num("card_value"))
    val total = c.intField("total")
    // Without a remain key the count equals total, so a card with total 5 and no remain reads 剩余 5
    // 次 / 共 5 次.
    val remain = if (c.containsKey("remain")) c.intField("remain") else total
    // expire_text takes priority; otherwise expire_at is cut to its first ten characters, and a
    // blank expire_at reads 长期有效.
    val expireText = c.str("expire_text").ifBlank {
        val exp = c.str("expire_at")
        if (exp.isBlank()) "长期有效" else "有效期至 ${exp.take(10)}"
    }
    Row(
        Modifier
            .fillMaxWidth()
            .alpha(if (active) 1f else 0.5f)
            .background(LuyiColor.white, RoundedCornerShape(LuyiDimen.radiusLg))
            .padding(LuyiDimen.cardPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(46.dp)
                .background(LuyiColor.primary.copy(alpha = 0.12f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(glyph, color = LuyiColor.primary, fontSize = 19.sp, fontWeight = FontWeight.Black)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(name, color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Spacer(Modifier.height(5.dp))
            // The withdraw_cut type wins even when total is above 0; other types with a total of 0
            // or less get the generic label.
            val sub = when {
                type == "withdraw_cut" -> "可抵扣 ${value} 元手续费"
                total > 0 -> "剩余 $remain 次 / 共 $total 次"
                else -> "有效期权益"
            }
            Text(sub, color = LuyiColor.textSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
            Text(expireText, color = LuyiColor.textFaint, fontSize = 11.sp)
        }
    }
}

/** 1 可用 / 2 已用完 / 3 已过期。 */
fun cardStatus(c: JsonObject): Int {
    val isVoid = c.intField("status") == 1
    val total = c.intField("total")
    val remain = if (c.containsKey("remain")) c.intField("remain") else total
    // Expiry is checked first, so an expired card reports 3 whatever its status field or remaining
    // count says; a null from daysUntil skips this check.
    val d = daysUntil(c.str("expire_at"))
    if (d != null && d <= 0) return 3
    // A status field other than 1 reports 2.
    if (!isVoid) return 2
    // Only counted cards (total above 0) can run out: total 3 with remain 0 gives 2, while total 0
    // goes on to 1.
    if (total > 0 && remain <= 0) return 2
    return 1
}
