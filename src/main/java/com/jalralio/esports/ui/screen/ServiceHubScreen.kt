/*
 * Shows the customer-service hub, a page of three tappable cards for smart, human and VIP service.
 * Each card is drawn by the private ServiceHubEntry with its own icon, colour and texts, and a tap
 * only calls the matching callback, leaving navigation to the caller.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/** 客服中心：选智能客服、人工客服或会员 VIP 客服。 */
@Composable
fun ServiceHubScreen(onBack: () -> Unit, onSmartClick: () -> Unit, onHumanClick: () -> Unit, onVipClick: () -> Unit) {
    LuyiPage("客服中心", onBack) {
        Column(Modifier.padding(horizontal = LuyiDimen.pageH, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Each entry gets its own fixed ARGB colour for the icon box.
            ServiceHubEntry(Icons.Filled.SmartToy, Color(0xFF2F6BFF), "智能客服", "7×24 小时自动解答常见问题", onSmartClick)
            ServiceHubEntry(Icons.AutoMirrored.Filled.Chat, Color(0xFF07C160), "人工客服", "订单、支付、账号问题，人工为你处理", onHumanClick)
            ServiceHubEntry(Icons.Filled.WorkspacePremium, Color(0xFFFF9C19), "VIP 客服", "会员专属，一对一优先接待", onVipClick)
        }
    }
}

@Composable
private fun ServiceHubEntry(icon: ImageVector, color: Color, title: String, desc: String, onClick: () -> Unit) {
    // The whole card is the click target; the texts take the space after the icon through
    // weight(1f).
    CardX(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            RoundIconBox(icon, color, 40, 22)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(title, color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(desc, color = LuyiColor.textSecondary, fontSize = 12.sp)
            }
        }
    }
}
