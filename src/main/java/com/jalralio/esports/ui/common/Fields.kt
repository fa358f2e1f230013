package com.jalralio.esports.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * 输入框（描边样式，占满宽度）。[placeholder] 为空时不显示占位；[label] 为浮动标签；
 * [suffix] 显示在输入内容后（如单位）；密码类键盘时输入内容以圆点显示。
 */
@Composable
fun LuyiField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String = "",
    modifier: Modifier = Modifier,
    label: String? = null,
    singleLine: Boolean = true,
    minLines: Int = 1,
    keyboardType: KeyboardType = KeyboardType.Text,
    suffix: String? = null,
) {
    val password = keyboardType == KeyboardType.Password || keyboardType == KeyboardType.NumberPassword
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = label?.let { { Text(it) } },
        placeholder = if (placeholder.isNotEmpty()) { { Text(placeholder, color = LuyiColor.textFaint) } } else null,
        suffix = suffix?.let { { Text(it, color = LuyiColor.textSecondary) } },
        singleLine = singleLine,
        minLines = minLines,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        shape = RoundedCornerShape(LuyiDimen.radius),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = LuyiColor.primary,
            unfocusedBorderColor = LuyiColor.line,
            focusedContainerColor = LuyiColor.white,
            unfocusedContainerColor = LuyiColor.white,
        ),
    )
}

/** 带标题的表单项：标题在上，[content] 在下。 */
@Composable
fun Field(label: String, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        Text(label, color = LuyiColor.text2, fontSize = 13.sp, modifier = Modifier.padding(bottom = 6.dp))
        content()
    }
}

/** 带标题的输入框。 */
@Composable
fun LabeledInput(
    label: String,
    value: String,
    placeholder: String = "",
    singleLine: Boolean = true,
    onValueChange: (String) -> Unit,
) {
    Field(label) { LuyiField(value, onValueChange, placeholder, singleLine = singleLine) }
}

/** 带标题的整数输入框：只收数字，空或不合法时取 [min]，不小于 [min]。 */
@Composable
fun IntNumField(label: String, value: Int, min: Int, onValueChange: (Int) -> Unit) {
    Field(label) {
        LuyiField(
            value.toString(),
            { s -> onValueChange((s.filter(Char::isDigit).toIntOrNull() ?: min).coerceAtLeast(min)) },
            keyboardType = KeyboardType.Number,
        )
    }
}

/** 金额输入行：输入框 + 右侧"全部"（[onAll] 填入全部金额）。 */
@Composable
fun AmountRow(value: String, onValueChange: (String) -> Unit, placeholder: String = "", onAll: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        LuyiField(value, onValueChange, placeholder, Modifier.weight(1f), keyboardType = KeyboardType.Decimal)
        Spacer(Modifier.width(8.dp))
        MiniTextButton("全部", onClick = onAll)
    }
}
