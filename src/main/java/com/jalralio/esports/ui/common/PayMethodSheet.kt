/*
 * Shows a bottom sheet that lists payment channels as radio rows. The caller owns the selection
 * and the paying flag: it passes the selected channel in, receives taps through onSelect, and gets
 * the confirm tap through onConfirm.
 */
package com.jalralio.esports.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.theme.LuyiColor

/**
 * 选择支付方式的底部弹层。点选一行调 [onSelect]（不可用的行也会调，由调用方提示）；
 * 底部按钮调 [onConfirm]，[paying] 时显示处理中。
 */
@Composable
fun PayMethodSheet(
    methods: List<PayMethodItem>,
    selected: String?,
    amountText: String,
    paying: Boolean,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // visible is always true here, so the caller shows or hides the sheet by composing it or not.
    // The confirm label appends amountText only when it isn't blank.
    GlassBottomSheet(
        visible = true,
        onDismiss = onDismiss,
        title = "选择支付方式",
        primaryText = if (amountText.isBlank()) "确认支付" else "确认支付 $amountText",
        primaryLoading = paying,
        onPrimary = onConfirm,
    ) {
        // A row counts as selected when its channel equals selected, and a null selected marks
        // none. The row and its radio button both call onSelect, so tapping either one works.
        methods.forEach { m ->
            Row(
                Modifier.fillMaxWidth().clickable { onSelect(m.channel) }.padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(m.name, color = if (m.enabled) LuyiColor.text else LuyiColor.textFaint, fontSize = 15.sp)
                    if (!m.subtitle.isNullOrBlank()) {
                        Text(m.subtitle, color = LuyiColor.textSecondary, fontSize = 12.sp)
                    }
                }
                RadioButton(
                    selected = m.channel == selected,
                    onClick = { onSelect(m.channel) },
                    colors = RadioButtonDefaults.colors(selectedColor = LuyiColor.primary),
                )
            }
        }
    }
}
