/*
 * Shows a settings row in the danger color with no arrow; tapping it only sets the shared
 * confirmation flag and never logs out directly.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jalralio.esports.ui.theme.LuyiColor

@Composable
private fun LogoutRow(confirmLogout: MutableState<Boolean>) {
    SettingRow(
        Icons.AutoMirrored.Filled.Logout, "退出登录",
        titleColor = LuyiColor.Danger,
        showArrow = false,
        onClick = { confirmLogout.value = true },
    )
}
