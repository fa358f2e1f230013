/*
 * Shows the fallback step where a six-digit code replaces scanning: the caller owns the code
 * state, the field writes cleaned-up input into it, and the button hands the current value to
 * model.onCode. model.busy is passed to the button as its loading flag.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor

@Composable
internal fun CodeStepContent(model: ClubQrLoginViewModel, code: MutableState<String>) {
    Column(modifier = Modifier) {
        SectionHead(title = "扫码不便？输入口令")
        Text(
            "电脑端二维码下方会显示 6 位口令，输入后同样弹出确认页。",
            color = LuyiColor.textSecondary,
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
        Spacer(Modifier.height(10.dp))
        LuyiField(
            value = code.value,
            onValueChange = { v -> code.value = v.filter { it.isDigit() }.take(6) },
            label = "6 位数字口令",
        )
        Spacer(Modifier.height(12.dp))
        PrimaryButton(
            text = "下一步",
            onClick = { model.onCode(code.value) },
            loading = model.busy,
        )
    }
}
