package com.jalralio.esports.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.jalralio.esports.ui.theme.LuyiColor

/**
 * 白底圆角卡片，占满宽度。[radius] / [padding] 以 dp 计（默认同 LuyiDimen.radiusLg / cardPadding）；
 * [onClick] 非空时整卡可点。
 */
@Composable
fun CardX(
    modifier: Modifier = Modifier,
    radius: Int = 12,
    onClick: (() -> Unit)? = null,
    padding: Int = 14,
    content: @Composable ColumnScope.() -> Unit,
) {
    // clip comes before background and clickable, so the fill and the ripple keep the corners.
    Column(
        modifier.fillMaxWidth()
            .clip(RoundedCornerShape(radius.dp))
            .background(LuyiColor.white)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(padding.dp),
        content = content,
    )
}

/** 带标题的信息卡。 */
@Composable
fun LuyiInfoCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    CardX {
        SectionHead(title)
        content()
    }
}
