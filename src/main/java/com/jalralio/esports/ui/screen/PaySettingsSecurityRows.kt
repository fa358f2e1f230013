/*
 * Renders the security rows: two toast-only rows around a pay-password row whose label and colour
 * come from the view model's current user.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor

internal class PaySettingsSecurityRows(
    private val context: Context,
    private val vm: SettingsExtraViewModel,
    private val onPayPassword: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val onSecurityCenter = remember(context) { { context.toast("安全中心暂未开放，敬请期待") } }
        ExtraRow("安全中心", onClick = onSecurityCenter)

        val onPayPasswordClick = remember(onPayPassword) { onPayPassword }
        // When vm.me is null, the row falls back to the unset label and warning colour, the same
        // as a user without a pay password. Only a loaded user with has_pay_password shows the set
        // state.
        ExtraRow(
            "支付密码",
            vm.me?.let { if (it.has_pay_password) "已设置" else "未设置" } ?: "未设置",
            valueColor = vm.me?.let {
                if (it.has_pay_password) LuyiColor.textSecondary else LuyiColor.warning
            } ?: LuyiColor.warning,
            onClick = onPayPasswordClick,
        )

        val onFingerprintPay = remember(context) {
            { context.toast("指纹支付暂未开放，敬请期待") }
        }
        ExtraRow("指纹支付", "去开通", disabled = true, onClick = onFingerprintPay)
    }
}
