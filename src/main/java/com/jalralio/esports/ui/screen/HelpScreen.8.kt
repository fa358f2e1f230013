package com.jalralio.esports.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor
import kotlinx.serialization.json.JsonObject

// Pricing rule section: reads the pricing and wage settings and lays out the
// rule lines and, when both title and URL are set, the wage document link.
@Composable
private fun PricingRuleSection(pricing: JsonObject?, wage: JsonObject?, onOpenUrl: (String) -> Unit) {
    // A null pricing object, a missing key or a blank value all fall back to the default bounds.
    val min = pricing?.str("min").orEmpty().ifBlank { "5" }
    val max = pricing?.str("max").orEmpty().ifBlank { "5000000" }
    // A missing or non-numeric rate falls back to 0.6.
    val rate = pricing?.str("live_surcharge_rate")?.toDoubleOrNull() ?: 0.6
    val minWage = wage?.str("min_hourly_wage").orEmpty()
    val region = wage?.str("wage_region").orEmpty()
    val docUrl = wage?.str("wage_doc_url").orEmpty()
    val docTitle = wage?.str("wage_doc_title").orEmpty()
    val maxHours = wage?.intFromObject("max_hours") ?: 24
    // Blank parts are dropped before joining, so a missing region or wage leaves no stray space.
    // For example, region "A" with wage "30" gives "A 30 …", and region only gives "A". If both
    // are blank the line still renders, with an empty wage.
    val wageLine = listOf(region, if (minWage.isNotBlank()) "$minWage \u5143/\u5c0f\u65f6" else "")
        .filter { it.isNotBlank() }
        .joinToString(" ")

    CardX {
        Column {
            SectionHead("\u4e03\u3001\u8ba2\u5355\u5b9a\u4ef7\u89c4\u5219")
            RuleLine("\u670d\u52a1\u8d39\u7528\u533a\u95f4\uff1a\u00a5$min ~ \u00a5$max 元")
            RuleLine("直播服务加价：勾选直播服务后，平台按服务费用的 ${pct(rate)} 加收（服务费用 × ${pct(rate)}）")
            RuleLine("陪玩最低时薪：$wageLine，建议不低于文件时薪；陪玩最高服务时长 $maxHours 小时")
            // The link row needs both values, so a title never renders without a target.
            if (docTitle.isNotBlank() && docUrl.isNotBlank()) {
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 3.dp),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
                ) {
                    Text("\u00b7", fontSize = 13.sp, color = LuyiColor.Primary)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        docTitle, fontSize = 13.sp, color = LuyiColor.Primary, lineHeight = 20.sp,
                        textDecoration = TextDecoration.Underline,
                        modifier = Modifier.clickable { onOpenUrl(docUrl) },
                    )
                }
            }
        }
    }
}
