/*
 * Holds small shared layout pieces: a section heading with an optional action, a note line, a
 * bottom spacer, a key–value row and dialog body text. All of them use the theme colours and fixed
 * text sizes.
 */
package com.jalralio.esports.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.theme.LuyiColor

/**
 * 分组标题：主色竖条 + 粗体标题；右侧可带 [actionText]，给了 [onAction] 时为可点的主色链接，
 * 否则是灰色附注。
 */
@Composable
fun SectionHead(title: String, actionText: String? = null, onAction: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.width(3.dp).height(14.dp).background(LuyiColor.primary, RoundedCornerShape(2.dp)))
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the title the leftover width, which pushes the action text to the right
        // edge.
        Text(title, fontSize = 15.sp, color = LuyiColor.text, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        if (actionText != null) {
            Text(
                actionText,
                color = if (onAction != null) LuyiColor.primary else LuyiColor.textSecondary,
                fontSize = 12.sp,
                modifier = if (onAction != null) Modifier.clickable(onClick = onAction) else Modifier,
            )
        }
    }
}

/** 页面/卡片内的说明文字（小号，默认灰色）。 */
@Composable
fun PageNote(text: String, color: Color = LuyiColor.textSecondary) {
    // fillMaxWidth makes the note span its container, so the text wraps at the container's edge.
    Text(text, color = color, fontSize = 12.sp, lineHeight = 18.sp, modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp))
}

/** 页面底部留白，[height] 以 dp 计。 */
@Composable
fun BottomSpacer(height: Int = 24) {
    Spacer(Modifier.height(height.dp))
}

/** 键值行：左灰色键，右值（可指定颜色、加粗）。 */
@Composable
fun KvRow(label: String, value: String, color: Color = LuyiColor.text, bold: Boolean = false) {
    // Top alignment keeps the label on the first line when a long value wraps over several lines.
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.Top) {
        Text(label, color = LuyiColor.textSecondary, fontSize = 13.sp)
        Spacer(Modifier.width(12.dp))
        // The value takes all the width left after the label and the 12dp gap, and it is
        // right-aligned. Short values sit at the right edge, and long ones wrap within that width.
        Text(
            value,
            color = color,
            fontSize = 13.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            textAlign = androidx.compose.ui.text.style.TextAlign.End,
            modifier = Modifier.weight(1f),
        )
    }
}

/** GlassDialog 的正文文字。 */
@Composable
fun GlassDialogDefaultText(text: String) {
    // The body text is centred across the full width, with a 21sp line height for messages that
    // run over several lines.
    Text(
        text,
        color = LuyiColor.text2,
        fontSize = 14.sp,
        lineHeight = 21.sp,
        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
}
