package com.jalralio.esports.ui.screen

import androidx.compose.foundation.clickable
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.theme.LuyiColor

internal val Ink = Color(0xFF23203A)
private val TotalRed = Color(0xFFFF5A1F)     // 优惠金额高亮

@Composable
private fun DepositCard(model: ConfirmViewModel) {
    CardX {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text("保证金设置", color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // Each edit is written straight back to the model; the field shows whatever the model
            // holds.
            InputRow(
                "安全保证金（元）", model.safetyDeposit, "推荐金额", KeyboardType.Number,
            ) { model.safetyDeposit = it }
            InputRow(
                "效率保证金（元）", model.efficiencyDeposit, "推荐金额", KeyboardType.Number,
            ) { model.efficiencyDeposit = it }
        }
    }
}

@Composable
private fun RulesCard() {
    CardX {
        Text("赛事规则", color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        RuleRow("打满场次", "参与比赛数大于等于总点播次数；未达即失败，保证金全额退回")
        RuleRow("上麦互动", "存在成功上麦并在已完成点播直播间获得观众投票")
        RuleRow("被切观众厅", "赛期内被切观众厅数≤1次，否则审查得零")
        RuleRow("连续跳转", "赛期内连续跳转≤1次")
    }
}

@Composable
private fun RuleRow(k: String, v: String) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(k, color = LuyiColor.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(2.dp))
        Text(v, color = LuyiColor.textFaint, fontSize = 12.sp)
    }
}

@Composable
private fun CouponCard(model: ConfirmViewModel, onClick: () -> Unit) {
    CardX {
        // The click modifier comes before padding, so the padded area is tappable too.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onClick() }.padding(vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("优惠券", color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // Weighted spacer pushes the label and arrow to the right edge of the row.
            Spacer(Modifier.weight(1f))
            // A positive cut is checked first, so an applied discount is shown even if the coupon
            // list is empty; zero or negative falls through to the availability text.
            val couponCut = model.couponCut
            val couponLabel = when {
                couponCut > 0 -> "-¥${amountText(couponCut)}"
                model.coupons.isEmpty() -> "暂无可用"
                else -> "${model.coupons.size} 张可用"
            }
            Text(
                couponLabel,
                color = if (couponCut > 0) TotalRed else LuyiColor.textFaint,
                fontSize = 13.sp,
            )
            Spacer(Modifier.width(4.dp))
            Text("›", color = LuyiColor.textFaint, fontSize = 14.sp)
        }
    }
}
