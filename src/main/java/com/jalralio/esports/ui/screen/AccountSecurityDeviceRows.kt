/*
 * Shows two account-security rows: an entry for managing login devices and a switch for saving
 * login information. Both flags belong to the caller. Tapping the device row sets showDeviceDialog
 * and asks the view model to load login devices. This function only raises the flag and does not
 * draw a dialog. The switch updates saveLogin, persists the new value through writeSaveLogin and
 * shows a toast.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor

@Composable
internal fun AccountSecurityDeviceRows(
    vm: SettingsExtraViewModel,
    showDeviceDialog: MutableState<Boolean>,
    context: Context,
    saveLogin: MutableState<Boolean>,
) {
    ExtraRow(
        title = "登录设备管理",
        onClick = { showDeviceDialog.value = true; vm.loadLoginDevices() },
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "保存登录信息",
            color = LuyiColor.text,
            fontSize = 15.sp,
            modifier = Modifier.weight(1f),
        )
        Switch(
            checked = saveLogin.value,
            onCheckedChange = {
                saveLogin.value = it
                writeSaveLogin(context, it)
                toast(context, if (it) "已开启保存登录信息" else "已关闭保存登录信息")
            },
            colors = SwitchDefaults.colors(
                checkedThumbColor = LuyiColor.white,
                checkedTrackColor = LuyiColor.primary,
            ),
        )
    }
}
