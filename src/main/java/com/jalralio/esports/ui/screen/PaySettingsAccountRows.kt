/*
 * Renders the three payment-account rows as a composable function object. It reads the view
 * model's binding flags on each recomposition, so each row's status label and colour follow the
 * current state. Binding is handed to onBindAccount with an account-type key ("alipay" or
 * "douyin"). Unbinding only sets the shared dialog flag, and the caller acts on it.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor

internal class PaySettingsAccountRows(
    private val vm: SettingsExtraViewModel,
    private val onBindAccount: (accountType: String) -> Unit,
    private val context: Context,
    private val showUnbindDouyinPayState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ExtraRow(
            "支付宝",
            if (vm.alipayBound) "已绑定" else "未绑定",
            valueColor = if (vm.alipayBound) LuyiColor.success else LuyiColor.textSecondary,
            onClick = remember(onBindAccount) { { onBindAccount("alipay") } },
        )
        ExtraRow(
            "抖音",
            if (vm.douyinPayBound) "已绑定" else "未绑定",
            valueColor = if (vm.douyinPayBound) LuyiColor.success else LuyiColor.textSecondary,
            // 已绑定时弹出解绑确认，否则去绑定
            onClick = remember(vm, onBindAccount) { { if (vm.douyinPayBound) showUnbindDouyinPayState.value = true else onBindAccount("douyin") } },
        )
        ExtraRow(
            "微信",
            "暂未开放",
            valueColor = LuyiColor.textFaint,
            disabled = true,
            onClick = remember(context) { { context.toast("微信收款账号暂未开放") } },
        )
    }
}
