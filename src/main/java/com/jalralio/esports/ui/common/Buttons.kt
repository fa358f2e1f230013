package com.jalralio.esports.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * 主按钮：[tint] 底色白字；不传 [width] 时占满宽度。
 * [loading] 时显示"处理中…"且不可点。
 */
@Composable
fun PrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    width: Dp? = null,
    height: Dp = 46.dp,
    tint: Color = LuyiColor.primary,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = modifier.then(if (width != null) Modifier.width(width) else Modifier.fillMaxWidth()).height(height),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(LuyiDimen.radius),
        colors = ButtonDefaults.buttonColors(
            containerColor = tint,
            contentColor = LuyiColor.white,
            disabledContainerColor = tint.copy(alpha = 0.45f),
            disabledContentColor = LuyiColor.white,
        ),
        contentPadding = PaddingValues(horizontal = 12.dp),
    ) { PrimaryButtonText(loading, text) }
}

/** 次按钮：白底主色描边。 */
@Composable
fun GhostButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(46.dp),
        enabled = enabled,
        shape = RoundedCornerShape(LuyiDimen.radius),
        border = BorderStroke(1.dp, if (enabled) LuyiColor.primary else LuyiColor.line),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = LuyiColor.white,
            contentColor = LuyiColor.primary,
            disabledContentColor = LuyiColor.textFaint,
        ),
        contentPadding = PaddingValues(horizontal = 14.dp),
    ) { Text(text, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
}

/** 小号文字按钮（顶栏右侧、行内操作）。 */
@Composable
fun MiniTextButton(text: String, onClick: () -> Unit) {
    Text(
        text,
        color = LuyiColor.primary,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.clip(RoundedCornerShape(6.dp)).clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
    )
}
