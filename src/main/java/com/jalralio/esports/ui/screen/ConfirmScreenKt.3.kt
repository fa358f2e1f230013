package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.theme.LuyiColor

private val ReqRed = Color(0xFFFF3D2E)          // 星号红

private val Placeholder = Color(0xFFB3B0C2)

// 必填输入行:"* 标签" ············ 右侧输入(为空时显示占位符),下方一条分隔线

@Composable
private fun RequiredInputRow(
    label: String,
    value: String,
    placeholder: String,
    keyboardType: KeyboardType,
    onValueChange: (String) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("*", color = ReqRed, fontSize = 14.sp)
        Text(label, color = LuyiColor.text, fontSize = 14.sp)
        Spacer(Modifier.weight(1f))
        // The Spacer and this Box share the width left after the label equally, so the input gets
        // half of it.
        Box(Modifier.weight(1f)) {
            // BasicTextField has no placeholder of its own. This Text is drawn first, underneath
            // the field, and only while the value is empty.
            if (value.isEmpty()) {
                Text(placeholder, color = Placeholder, fontSize = 14.sp,
                    textAlign = TextAlign.End, modifier = Modifier.align(Alignment.CenterEnd))
            }
            // End alignment matches the placeholder's CenterEnd, so typed text starts where the
            // hint was.
            BasicTextField(
                value = value, onValueChange = onValueChange, singleLine = true,
                textStyle = TextStyle(color = LuyiColor.text, fontSize = 14.sp, textAlign = TextAlign.End),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                cursorBrush = SolidColor(LuyiColor.primary),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
    // The divider is emitted after the Row, not inside it, so it only lands below the row when the
    // caller places this in a Column.
    Box(Modifier.fillMaxWidth().height(1.dp).background(FieldDivider))
}

private val FieldDivider = Color(0xFFF0EEF4)
