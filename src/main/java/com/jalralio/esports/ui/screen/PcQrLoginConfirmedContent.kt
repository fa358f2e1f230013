/*
 * Shows the success state after a PC QR login is confirmed: a check icon, a title, a muted hint
 * and a full-width button. All of these are stacked and centered in one padded column. The hint
 * says the screen is returning home, but this composable navigates nowhere itself; it only calls
 * onDone when the button is pressed.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.theme.LuyiColor

/** 扫码登录已确认后的提示内容，按钮回调 [onDone]。 */
@Composable
internal fun PcQrLoginConfirmedContent(onDone: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null contentDescription makes the icon decorative, so the title text below carries the
        // meaning for accessibility services.
        Icon(
            Icons.Filled.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(46.dp),
            tint = Color(0xFF6BE59A),
        )
        // The spacers of 14, 8 and 18 dp set the vertical rhythm; the gap before the button is the
        // largest.
        Spacer(Modifier.height(14.dp))
        Text(
            "已确认登录",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "电脑端将自动进入，正在返回首页…",
            color = GlassTextMuted,
            fontSize = 13.sp,
        )
        Spacer(Modifier.height(18.dp))
        // The 23.dp corner radius is half of the 46.dp height, which gives the button fully
        // rounded pill ends.
        Button(
            onClick = onDone,
            modifier = Modifier.fillMaxWidth().height(46.dp),
            shape = RoundedCornerShape(23.dp),
            colors = ButtonDefaults.buttonColors(containerColor = LuyiColor.Primary),
        ) {
            Text("返回首页")
        }
    }
}
