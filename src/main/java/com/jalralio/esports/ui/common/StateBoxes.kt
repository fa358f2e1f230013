/*
 * Provides the placeholder blocks that pages show instead of content. LoadingBox shows a spinner,
 * ErrorBox shows a message with a retry button, and EmptyBox shows a hint with an optional action.
 * Each is centred with 40dp vertical padding.
 */
package com.jalralio.esports.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/** 加载中：居中转圈，可带一行说明。 */
@Composable
fun LoadingBox(text: String? = null) {
    // Unlike ErrorBox and EmptyBox, this block adds no horizontal page padding.
    Column(
        Modifier.fillMaxWidth().padding(vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(Modifier.size(28.dp), color = LuyiColor.primary, strokeWidth = 2.5.dp)
        // A null text shows the spinner alone, without the 10dp gap.
        if (text != null) {
            Spacer(Modifier.height(10.dp))
            Text(text, color = LuyiColor.textSecondary, fontSize = 13.sp)
        }
    }
}

/** 加载失败：错误信息 + 重试按钮。 */
@Composable
fun ErrorBox(message: String, onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Centring keeps a long, wrapped message balanced inside the page padding.
        Text(message, color = LuyiColor.textSecondary, fontSize = 13.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        // Retry hands control back to the caller's onRetry, since the box keeps no state of its
        // own.
        GhostButton("重试", onClick = onRetry)
    }
}

/** 空状态：可选图标 + 提示；[cta] 与 [onCta] 都给时下方带一个按钮。 */
@Composable
fun EmptyBox(hint: String, cta: String? = null, onCta: (() -> Unit)? = null, icon: ImageVector? = null) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Without an icon, the hint starts right at the top padding, with no spacer.
        if (icon != null) {
            Icon(icon, null, Modifier.size(40.dp), tint = LuyiColor.textFaint)
            Spacer(Modifier.height(10.dp))
        }
        Text(hint, color = LuyiColor.textFaint, fontSize = 13.sp, textAlign = TextAlign.Center)
        // The button needs both a label and a handler. If only one is given it is ignored, and
        // only the hint shows.
        if (cta != null && onCta != null) {
            Spacer(Modifier.height(14.dp))
            GhostButton(cta, onClick = onCta)
        }
    }
}
