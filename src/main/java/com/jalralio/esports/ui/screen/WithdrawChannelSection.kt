/*
 * Renders the withdrawal-channel picker, with the shared WithdrawViewModel as its only state.
 * Tapping either ChannelCard writes model.channel as "douyin" or "alipay". The binding prompt
 * below reads that same field to choose which bound flag and label to use. When the selected
 * channel has no bound account, its button passes the channel key to onBindAccount. A maintenance
 * notice shows whenever douyinMaintenance is set, whichever channel is selected.
 */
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
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.text.font.FontWeight
import com.jalralio.esports.ui.common.CardX

import com.jalralio.esports.ui.common.GhostButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor

@Composable
fun WithdrawChannelSection(model: WithdrawViewModel, onBindAccount: (String) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        SectionHead("提现方式")
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // weight(1f) on both cards splits the row evenly. Only the douyin card gets a
            // maintenance flag, so the alipay card falls back to the default false.
            ChannelCard("抖音钱包", "抖", Color(0xFF161823), model.channel == "douyin", model.boundDouyin,
                Modifier.weight(1f), model.douyinMaintenance) { model.channel = "douyin" }
            ChannelCard("支付宝", "支", Color(0xFF1677FF), model.channel == "alipay", model.boundAlipay,
                Modifier.weight(1f)) { model.channel = "alipay" }
        }
        if (model.douyinMaintenance) {
            Spacer(Modifier.height(10.dp))
            Text(model.douyinMaintenanceText, color = LuyiColor.warning, fontSize = 12.sp)
        }
        // Any channel value other than "douyin" counts as alipay here, both for the bound check
        // and for the prompt label.
        val bound = if (model.channel == "douyin") model.boundDouyin else model.boundAlipay
        if (!bound) {
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) { Text("${if (model.channel == "douyin") "抖音钱包" else "支付宝"}未绑定收款账号", color = LuyiColor.warning, fontSize = 12.sp)
                Spacer(Modifier.weight(1f))
                // Passes the raw key, such as "alipay", not the display name.
                GhostButton("去绑定") { onBindAccount(model.channel) }
            }
        }
    }
}

/** 提现通道卡片：通道标识 + 名称 + 绑定状态（维护中优先显示），选中时描边 */
@Composable
private fun ChannelCard(
    title: String, mark: String, markColor: Color, selected: Boolean, bound: Boolean,
    modifier: Modifier = Modifier, maintenance: Boolean = false, onClick: () -> Unit,
) {
    // Unselected cards get a 0 dp transparent border, so both states use the same modifier chain.
    // Selected cards get a 1.5 dp primary outline with 12 dp corners.
    CardX(
        modifier = modifier.border(if (selected) 1.5.dp else 0.dp, if (selected) LuyiColor.primary else Color.Transparent, RoundedCornerShape(12.dp)),
        onClick = onClick,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(28.dp).background(markColor, RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
                Text(mark, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(8.dp))
            Column {
                Text(title, color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // Maintenance wins over binding, so a bound card under maintenance still reads 维护中
                // in the warning color.
                Text(
                    when { maintenance -> "维护中"; bound -> "已绑定"; else -> "未绑定" },
                    color = if (maintenance) LuyiColor.warning else if (bound) LuyiColor.success else LuyiColor.textSecondary,
                    fontSize = 11.sp,
                )
            }
        }
    }
}
