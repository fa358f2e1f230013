package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.theme.LuyiColor

private val TotalRed = Color(0xFFFF5A1F)
private val PbSub = Color(0xFF9A96A8)

// Bottom pay bar: the payable amount, the fee summary line and the submit button.
@Composable
private fun PayBar(model: ConfirmViewModel, onClick: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().background(LuyiColor.white)
        .padding(horizontal = 14.dp, vertical = 7.dp).navigationBarsPadding(),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 takes the free width, pushing the pay button to the trailing edge.
        Column(modifier = Modifier.weight(1f)) {
            // Bottom alignment makes the 13sp currency sign sit on the same bottom edge as the
            // 22sp amount.
            Row(verticalAlignment = Alignment.Bottom) {
                Text("¥", color = TotalRed, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text(amountText(model.payable), color = TotalRed, fontSize = 22.sp, fontWeight = FontWeight.Black)
            }
            // Fee parts join with "、" only when both are present. With no live markup and a zero
            // guarantee fee, the line falls back to "自主定价", so it never renders empty.
            val sub = buildString {
                if (model.isLive) append("含直播加价 ¥${amountText(model.liveFee)}")
                if (model.guaranteeFee > 0) {
                    if (isNotEmpty()) append("、")
                    append("保障费 ¥${model.guaranteeFee}")
                }
                if (isEmpty()) append("自主定价")
            }
            Text(sub, color = PbSub, fontSize = 10.sp)
        }
        // Taps are disabled while submitting so repeated taps cannot call onClick again during
        // processing. The label at 54 switches to match.
        Box(modifier = Modifier.clip(RoundedCornerShape(23.dp))
            .background(Brush.linearGradient(listOf(Color(0xFF4F95FF), LuyiColor.primary)))
            .clickable(enabled = !model.submitting, onClick = { onClick() })
            .padding(horizontal = 30.dp, vertical = 10.dp), contentAlignment = Alignment.Center) {
            Text(if (model.submitting) "处理中…" else "立即付款", color = Color.White, fontSize = 15.sp,
                fontWeight = FontWeight.Bold)
        }
    }
}
