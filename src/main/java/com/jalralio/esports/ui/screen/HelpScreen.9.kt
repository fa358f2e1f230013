package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor
import kotlinx.serialization.json.JsonObject

/** 高价值订单服务费：标题、说明与各档位上限；无 high_value 时不显示。 */
@Composable
private fun HighValueFeeSection(fees: JsonObject?) {
    // Returns before drawing anything, so the whole card is absent when fees are null or have no
    // high_value.
    val h = fees?.obj("high_value") ?: return
    // A blank title still gets a heading text.
    val title = h.str("title").ifBlank { "高价值订单平台服务费" }
    val note = h.str("note")
    // Entries that are not JSON objects are skipped rather than failing, so a malformed tier only
    // drops that row.
    val tiers = h.list("tiers").mapNotNull { it as? JsonObject }
    CardX {
        Column {
            SectionHead("八、$title")
            // The spacer sits inside the check so a missing note leaves no gap under the heading.
            if (note.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(note, color = LuyiColor.text2, fontSize = 13.sp, lineHeight = 20.sp)
            }
            for (t in tiers) {
                Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.Top) {
                    Text("·", color = LuyiColor.primary, fontSize = 13.sp)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "${t.str("range")} → 上限 ${t.str("cap")} 元",
                        color = LuyiColor.text2, fontSize = 13.sp, lineHeight = 20.sp,
                    )
                }
            }
        }
    }
}
