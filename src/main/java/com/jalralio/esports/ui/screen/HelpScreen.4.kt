package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor
import kotlinx.serialization.json.JsonObject

@Composable
private fun FaqGroup(title: String, items: List<Faq>, offset: Int, expanded: Int, onToggle: (Int) -> Unit) {
    SectionHead(title)
    items.forEachIndexed { i, f ->
        // Each question gets a unique id from its group offset and its index in the group.
        val gi = offset * 100 + i
        // The open question's id is sent back to close it (-1) and any other id opens that one, so
        // at most one answer shows across all groups.
        CardX(Modifier.padding(bottom = 8.dp), onClick = { onToggle(if (expanded == gi) -1 else gi) }) {
            Column {
                Row {
                    Text(f.q, color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Icon(if (expanded == gi) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, contentDescription = null, tint = LuyiColor.primary, modifier = Modifier.size(18.dp))
                }
                if (expanded == gi) {
                    Spacer(Modifier.height(8.dp))
                    Text(f.a, color = LuyiColor.text2, fontSize = 13.sp, lineHeight = 20.sp)
                }
            }
        }
    }
}

private fun pct(rate: Double): String {
    val p = rate * 100.0
    val l = p.toLong()
    // Whole percentages print without decimals: 0.5 gives "50%", while 0.125 gives "12.5%".
    return if (p == l.toDouble()) "$l%" else "%.1f%%".format(p)
}

/** 把会员套餐渲染成说明文案；plans 为空时返回空列表，原价为空、为 0.00 或与现价相同时不显示原价。 */
private fun memberPlanLines(plans: JsonObject?): List<String> {
    if (plans == null) return emptyList()
    val lines = mutableListOf<String>()
    // Accept plans are always listed before publish plans.
    listOf("accept" to "接单会员", "publish" to "发单会员").forEach { (scene, title) ->
        (plans.list(scene) ?: emptyList()).mapNotNull { it as? JsonObject }.forEach { p ->
            val name = p.str("name").ifBlank { "套餐" }
            val days = p.intFromObject("duration_days")
            val price = p.str("price")
            val origin = p.str("origin_price")
            // The test compares text, so only the exact string "0.00" counts as zero.
            val strike = if (origin.isBlank() || origin == "0.00" || origin == price) "" else "（原价 ¥$origin）"
            // For example, blank name, 30 days, price 30.00 and origin 45.00 give "接单会员 · 套餐（30
            // 天）：¥30.00（原价 ¥45.00）".
            lines += "$title · $name（$days 天）：¥$price$strike"
        }
    }
    return lines
}
