package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.theme.LuyiColor

private val SoftBg = Color(0xFFF7F8FB)
private val PbSub = Color(0xFF9A96A8)

// Price sheet body: the service price field, the service time field, the note and the confirm button.
@Composable
private fun PriceSheetBody(scope: ColumnScope, model: ConfirmViewModel, onConfirm: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = 15.dp, top = 5.dp, end = 15.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        // 服务价格
        Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(SoftBg).padding(horizontal = 12.dp, vertical = 13.dp), contentAlignment = Alignment.TopStart) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text("¥ 服务价格", color = LuyiColor.text, fontSize = 13.5.sp)
                // The weighted spacer pushes the input to the row's end.
                Spacer(Modifier.weight(1f))
                // The Decimal keyboard lets the price take a fraction, while hours below use
                // Number. Keyboard type is only an input hint, not a filter on what reaches the
                // model.
                SheetInput(model.price, "元", KeyboardType.Decimal, 130.dp, { model.price = it })
            }
        }
        Spacer(Modifier.height(9.dp))
        // 服务时间：陪练只读显示，其余可编辑
        Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(SoftBg).padding(horizontal = 12.dp, vertical = 13.dp), contentAlignment = Alignment.TopStart) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text("服务时间", color = LuyiColor.text, fontSize = 13.5.sp)
                Spacer(Modifier.weight(1f))
                if (model.isCompanion) {
                    // Companion orders take their hours from the order page, so the value is
                    // shown, not edited. A blank value reads "0 小时" instead of a bare unit.
                    Text(((model.hours.ifBlank { "0" }) + " 小时"), color = LuyiColor.textSecondary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                } else SheetInput(model.hours, "小时", KeyboardType.Number, 130.dp, { model.hours = it })
            }
        }
        Spacer(Modifier.height(6.dp))
        // The ranges in this hint are text only. Nothing here holds price or hours to them.
        Text(if (model.isCompanion) "价格为自主定价，推荐价仅作参考；服务时间以发单页选择为准（1-24 小时）" else "价格为自主定价，推荐价仅作参考；时间为接单后完成期限（1-720 小时）", color = PbSub, fontSize = 11.sp, lineHeight = 17.sp)
        Spacer(Modifier.height(12.dp))
        // Every tap calls onConfirm, and this body does no check of price or hours first.
        Box(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(23.dp))
                .background(Brush.linearGradient(listOf(Color(0xFF4F95FF), LuyiColor.primary))).clickable(onClick = onConfirm).padding(vertical = 11.dp),
            contentAlignment = Alignment.Center,
        ) { Text("确认", color = androidx.compose.ui.graphics.Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
    }
}
