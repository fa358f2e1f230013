package com.jalralio.esports.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.screen.ServiceChatViewModel
import com.jalralio.esports.ui.theme.LuyiColor

/**
 * 聊天输入栏：可选左侧附加按钮（[extras]）+ 输入框 + 发送。内容为空或 [sending] 时发送不可点。
 * [modifier] 加在白底之后（如导航栏内边距），白底会延伸到其下方。
 */
@Composable
fun ChatInputBar(
    value: String,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
    sending: Boolean = false,
    placeholder: String = "",
    modifier: Modifier = Modifier,
    extras: (@Composable RowScope.() -> Unit)? = null,
) {
    Row(
        Modifier.fillMaxWidth().background(LuyiColor.white).then(modifier)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        extras?.invoke(this)
        LuyiField(value, onValueChange, placeholder, Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        PrimaryButton("发送", width = 64.dp, height = 40.dp, enabled = !sending && value.isNotBlank(), onClick = onSend)
    }
}

/** 人工客服输入栏左侧的"订单"按钮：加载我的订单并打开选单面板（样式同 ImChatInputButtons）。 */
@Composable
fun ChatInputExtras(vm: ServiceChatViewModel, orderPanel: MutableState<Boolean>) {
    Text("订单", color = LuyiColor.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier
        .clip(RoundedCornerShape(8.dp))
        .clickable {
            vm.loadOrders()
            orderPanel.value = true
        }
        .padding(horizontal = 6.dp, vertical = 12.dp))
}
