package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

import com.jalralio.esports.ui.common.GhostButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor

@Composable
fun WithdrawChannelSection(model: WithdrawViewModel, onBindAccount: (String) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        SectionHead("提现方式")
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Only the Douyin card receives the maintenance flag. Tapping either card just sets
            // model.channel to its key.
            ChannelCard("抖音钱包", "抖", Color(0xFF161823), model.channel == "douyin", model.boundDouyin,
                Modifier.weight(1f), model.douyinMaintenance) { model.channel = "douyin" }
            ChannelCard("支付宝", "支", Color(0xFF1677FF), model.channel == "alipay", model.boundAlipay,
                Modifier.weight(1f)) { model.channel = "alipay" }
        }
        if (model.douyinMaintenance) {
            Spacer(Modifier.height(10.dp))
            Text(model.douyinMaintenanceText, color = LuyiColor.warning, fontSize = 12.sp)
        }
        // Any channel other than "douyin" reads the Alipay flag, so the warning always follows the
        // selected card.
        val bound = if (model.channel == "douyin") model.boundDouyin else model.boundAlipay
        if (!bound) {
            Spacer(Modifier.height(10.dp))
            // The label uses the same fallback as the bound check: anything but "douyin" shows as
            // 支付宝.
            Row(verticalAlignment = Alignment.CenterVertically) { Text("${if (model.channel == "douyin") "抖音钱包" else "支付宝"}未绑定收款账号", color = LuyiColor.warning, fontSize = 12.sp)
                Spacer(Modifier.weight(1f))
                // Passes the raw channel key ("douyin" or "alipay") so the caller knows which
                // account to bind.
                GhostButton("去绑定") { onBindAccount(model.channel) }
            }
        }
    }
}
