/*
 * Renders the confirm-button text for PC QR login. It switches to a progress label while the view
 * model's busy flag is true.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** 确认登录按钮内容。 */
@Composable
internal fun RowScope.PcQrLoginConfirmLabel(vm: PcQrLoginViewModel) {
    Text(
        if (vm.busy) "确认中…" else "确认登录",
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
    )
}
