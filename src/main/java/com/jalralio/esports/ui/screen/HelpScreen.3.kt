package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.Icon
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
import com.jalralio.esports.ui.theme.LuyiDimen

// Smart service entry bar with a divider on top; tapping the bar calls onClick.
@Composable
private fun SmartServiceBar(onClick: () -> Unit) {
    // Emitted outside the Row, so it only lands above the bar when the caller lays children out
    // vertically, such as in a Column.
    Box(Modifier.fillMaxWidth().height(1.dp).background(LuyiColor.line))
    // clickable comes before padding, so the padded area also takes taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(LuyiColor.white)
            .clickable { onClick() }
            .padding(horizontal = LuyiDimen.pageH, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 机器人图标
        Box(
            Modifier.size(36.dp).clip(RoundedCornerShape(50)).background(LuyiColor.primarySoft),
            contentAlignment = Alignment.Center
        ) {
            // No content description, since the texts beside it name the service.
            Icon(Icons.Filled.SmartToy, contentDescription = null,
                modifier = Modifier.size(20.dp), tint = LuyiColor.primary)
        }
        Spacer(Modifier.width(10.dp))
        // Weight takes the width left after the icon and pill, so the pill stays pinned to the
        // end.
        Column(Modifier.weight(1f)) {
            Text("智能客服 · 快速解答", color = LuyiColor.text,
                fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text("费用、提现、订单问题随时提问", color = LuyiColor.textFaint, fontSize = 11.sp)
        }
        // This pill has no click handler of its own; taps on it reach the Row's clickable.
        Box(
            Modifier.clip(RoundedCornerShape(16.dp))
                .background(Brush.horizontalGradient(listOf(LuyiColor.primaryLight, LuyiColor.primary)))
                .padding(horizontal = 14.dp, vertical = 7.dp)
        ) {
            Text("去提问", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}
