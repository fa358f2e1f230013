/*
 * Builds the body of the minor-protection screen as a column of cards: a mode switch, three action
 * rows, a tips card and a clickable youth-center entry. The caller supplies the view model, two
 * dialog flags and the navigation callbacks, and the class is invoked as composable content. The
 * switch never writes model.enabled. It only raises showEnable or showDisable, so whatever reads
 * those flags has to show the password dialog and update the model.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * Implements the composable function type so an instance can be passed or invoked like any content
 * lambda, with all its inputs fixed at construction.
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
            // Passes padding = 0 where the other cards keep the default, so the rows below control
            // their own insets.
            CardX(padding = 0, content = {
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Keyed on context, so the same click lambda is reused across recompositions
                    // and rebuilt only when the context changes. The first row shows a
                    // not-yet-available toast instead of navigating.
                    val onToast = remember(context) {
                        { toast(context, "亲子护航暂未开放，敬请期待") }
                    }
                    MinorRow("亲子护航", "绑定孩子账号，远程管理使用", onClick = onToast)
                    MinorRow("未成年人退款通道", "提交充值凭证与监护人信息", onClick = onRefund)
                    // Only this row passes enabled explicitly. The other two rely on MinorRow's
                    // default.
                    MinorRow("未成年人问题反馈", "未成年人保护专线通道", enabled = true, onClick = onFeedback)
                }
            })
            CardX(content = { MinorProtectionTips() })
            // Only this card takes an onClick, which makes the whole card the entry point to the
            // youth center.
            CardX(onClick = onYouthCenter, content = { YouthCenterEntry() })
            Spacer(Modifier.height(10.dp))
        }
    }
}

/** 未成年人模式开关卡：开 / 关都只打开对应的密码弹窗，状态随 model.enabled。 */
@Composable
internal fun MinorProtectionCard(model: MinorViewModel, showEnable: MutableState<Boolean>, showDisable: MutableState<Boolean>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = "未成年人模式", color = LuyiColor.text, fontSize = 15.sp, modifier = Modifier.weight(1f))
        // Checked state is read from model.enabled, and toggling only sets the matching dialog
        // flag. If that dialog is dismissed without changing the model, the switch snaps back on
        // the next recomposition.
        Switch(checked = model.enabled, onCheckedChange = {
            if (it) showEnable.value = true else showDisable.value = true
        })
    }
    Spacer(Modifier.height(6.dp))
    // The subtitle follows model.enabled. When the mode is on it states the 50-yuan per-order cap,
    // and when it is off it says a 6-digit password is needed.
    Text(
        text = if (model.enabled) "已开启未成年人模式 · 单笔订单不超 50 元" else "开启需设置 6 位数字保护密码，关闭时校验",
        color = LuyiColor.textSecondary, fontSize = 12.sp, lineHeight = 19.sp,
    )
}

/** 温馨提示卡。 */
@Composable
internal fun MinorProtectionTips() {
    Text(text = "温馨提示", color = LuyiColor.text, fontSize = 15.sp)
    Spacer(Modifier.height(6.dp))
    MinorBullet("开启后：单笔上限 50 元，禁用三方代充")
    MinorBullet("保护密码请由监护人妥善保管")
}

/** 未成年人保护中心入口（整卡可点）。 */
@Composable
internal fun YouthCenterEntry() {
    Text(text = "未成年人保护中心", color = LuyiColor.text, fontSize = 15.sp)
    Spacer(Modifier.height(3.dp))
    Text(text = "了解平台已采取的保护措施", color = LuyiColor.textSecondary, fontSize = 12.sp)
}
