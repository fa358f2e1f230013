package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * Holds the screen's callbacks and shared dialog flags as a composable function object. The enable
 * and disable flags are MutableState, so the protection card can flip them and the caller sees the
 * change.
 */
private class MinorProtectionMainContent(
    private val onYouthCenter: () -> Unit,
    private val model: MinorViewModel,
    private val showEnable: MutableState<Boolean>,
    private val showDisable: MutableState<Boolean>,
    private val context: Context,
    private val onRefund: () -> Unit,
    private val onFeedback: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            Modifier.fillMaxWidth().padding(LuyiDimen.pageH),
            verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
            horizontalAlignment = Alignment.Start
        ) {
            CardX(content = { MinorProtectionCard(model, showEnable, showDisable) })
            CardX(padding = 0, content = {
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Keyed on context, so the same toast lambda is reused across recompositions
                    // and rebuilt only when the context changes.
                    val onToast = remember(context) {
                        { toast(context, "亲子护航暂未开放，敬请期待") }
                    }
                    MinorRow("亲子护航", "绑定孩子账号，远程管理使用", onClick = onToast)
                    MinorRow("未成年人退款通道", "提交充值凭证与监护人信息", onClick = onRefund)
                    MinorRow("未成年人问题反馈", "未成年人保护专线通道", enabled = true, onClick = onFeedback)
                }
            })
            CardX(content = { MinorProtectionTips() })
            // Only this card is clickable as a whole; the rows above handle their own clicks.
            CardX(onClick = onYouthCenter, content = { YouthCenterEntry() })
            Spacer(Modifier.height(10.dp))
        }
    }
}
