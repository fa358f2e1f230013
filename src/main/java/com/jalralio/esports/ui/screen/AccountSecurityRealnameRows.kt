/*
 * Shows the real-name, phone and password rows from the view model's current user, vm.me. A
 * missing user reads as unverified, unbound and unset. The phone and password rows each toggle an
 * inline form through a flag the caller owns. The row's arrow hides while its form is open, and
 * the form's onDone closes it. The two flags are independent, so both forms can be open at once.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jalralio.esports.ui.theme.LuyiColor

@Composable
internal fun AccountSecurityRealnameRows(
    vm: SettingsExtraViewModel,
    onRealname: () -> Unit,
    showRealnameDialog: MutableState<Boolean>,
    showPhoneForm: MutableState<Boolean>,
    showPasswordForm: MutableState<Boolean>,
) {
    // Comparing with true makes a null user or a null flag count as not verified.
    val realnamed = vm.me?.isRealnamed == true
    ExtraRow(
        title = "实名认证",
        value = if (realnamed) "已认证" else "未认证",
        valueColor = if (realnamed) LuyiColor.success else LuyiColor.warning,
        // Already verified: show the verification dialog; otherwise start verification.
        onClick = { if (vm.me?.isRealnamed == true) showRealnameDialog.value = true else onRealname() },
    )
    ExtraRow(
        title = "手机号",
        value = vm.me?.phone?.ifBlank { "未绑定" } ?: "未绑定",
        showArrow = !showPhoneForm.value,
        onClick = { showPhoneForm.value = !showPhoneForm.value },
    )
    if (showPhoneForm.value) {
        PhoneChangeForm(vm, onDone = { showPhoneForm.value = false })
    }
    ExtraRow(
        title = "登录密码",
        value = if (vm.me?.has_password == true) "已设置" else "未设置",
        showArrow = !showPasswordForm.value,
        onClick = { showPasswordForm.value = !showPasswordForm.value },
    )
    if (showPasswordForm.value) {
        PasswordChangeForm(vm, onDone = { showPasswordForm.value = false })
    }
}
