package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.theme.LuyiColor

/**
 * Ink is internal so other screens in this module can use it; the other colours stay private to
 * this file.
 */
internal val Ink = Color(0xFF23203A)
private val Placeholder = Color(0xFFB3B0C2)
private val GBorder = Color(0xFFE8E6EE)
private val GOnBg = Color(0xFFF2F7FF)
private val GFee = Color(0xFFE8431C)
private val GX = Color(0xFFC2BFD0)

// ========== 账号保障 ==========

@Composable
private fun GuaranteeCard(vm: ConfirmViewModel) {
    CardX {
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
            Text("账号保障", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = Ink)
            // 横滑，每档 75dp 宽
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each GUARANTEES entry becomes one tile. A tile counts as selected when its level
                // equals vm.guarantee, so two entries with the same level would highlight and
                // select together.
                GUARANTEES.forEach { g ->
                    val active = vm.guarantee == g.level
                    // The fixed 75dp width lets the row scroll sideways instead of squeezing tiles
                    // when there are many tiers.
                    Column(
                        modifier = Modifier.width(75.dp).clip(RoundedCornerShape(8.dp))
                            .background(if (active) GOnBg else Color.White)
                            .border(1.dp, if (active) LuyiColor.primary else GBorder, RoundedCornerShape(8.dp))
                            .clickable { vm.guarantee = g.level }
                            .padding(vertical = 10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(g.name, fontSize = 11.sp, color = LuyiColor.text)
                        // A level of 0 or below shows a grey cross instead of a price, so the fee
                        // field is never displayed for those tiers.
                        Text(
                            if (g.level > 0) "¥${g.fee}" else "✕",
                            fontSize = 18.sp, fontWeight = FontWeight.Black,
                            color = if (g.level > 0) GFee else GX,
                            modifier = Modifier.padding(vertical = 4.dp),
                        )
                        // The cover text is shown for every tier, including ones with no price.
                        Text("最高补偿¥${g.cover}", fontSize = 9.sp, color = Placeholder)
                    }
                }
            }
        }
    }
}
