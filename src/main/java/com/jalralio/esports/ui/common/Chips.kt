package com.jalralio.esports.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/** 胶囊标签；[selected] 时主色描边浅主色底，[onClick] 非空时可点。 */
@Composable
fun Chip(text: String, selected: Boolean = false, onClick: (() -> Unit)? = null) {
    val shape = RoundedCornerShape(16.dp)
    Box(
        Modifier.clip(shape)
            .background(if (selected) LuyiColor.primarySoft else LuyiColor.bg)
            .border(1.dp, if (selected) LuyiColor.primary else Color.Transparent, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        Text(
            text,
            color = if (selected) LuyiColor.primary else LuyiColor.text2,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
        )
    }
}

/** 单选胶囊组：[options] 为取值，[labels] 给显示文字（缺省显示取值本身）。 */
@Composable
fun ChoiceChips(options: List<String>, labels: Map<String, String>, selected: String, onChange: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { o -> Chip(labels[o] ?: o, o == selected) { onChange(o) } }
    }
}

/** 状态小标签：[color] 文字，同色浅底。 */
@Composable
fun StatusChip(text: String, color: Color) {
    Box(
        Modifier.clip(RoundedCornerShape(4.dp)).background(color.copy(alpha = 0.12f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
    ) { Text(text, color = color, fontSize = 11.sp, fontWeight = FontWeight.Medium) }
}

/** 横向可滑的筛选胶囊行：[items] 为 (id, 文字)。 */
@Composable
fun GlassChipRow(items: List<Pair<Int, String>>, selected: Int, onSelect: (Int) -> Unit) {
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
            .padding(horizontal = LuyiDimen.pageH, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items.forEach { (id, label) -> Chip(label, id == selected) { onSelect(id) } }
    }
}

/** 分段切换：[items] 为 (id, 文字)，各段等宽。 */
@Composable
fun GlassSegmented(
    items: List<Pair<Int, String>>,
    selected: Int,
    onSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(modifier.clip(RoundedCornerShape(10.dp)).background(LuyiColor.bg).padding(3.dp)) {
        items.forEach { (id, label) ->
            val sel = id == selected
            Box(
                Modifier.weight(1f).clip(RoundedCornerShape(8.dp))
                    .background(if (sel) LuyiColor.white else Color.Transparent)
                    .clickable { onSelected(id) }
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label,
                    color = if (sel) LuyiColor.primary else LuyiColor.textSecondary,
                    fontSize = 14.sp,
                    fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
}

/**
 * 圆角图标块：[emoji] 是图片地址时显示图片，是其他文字时原样显示，为空时显示 [name] 首字。
 * [size] / [radius] 以 dp 计。
 */
@Composable
fun ImgBadge(name: String, emoji: String, size: Int, radius: Int) {
    Box(
        Modifier.size(size.dp).clip(RoundedCornerShape(radius.dp)).background(LuyiColor.primarySoft),
        contentAlignment = Alignment.Center,
    ) {
        when {
            emoji.startsWith("http") -> AsyncImage(
                model = emoji,
                contentDescription = name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            emoji.isNotBlank() -> Text(emoji, fontSize = (size / 2).sp)
            else -> Text(name.take(1), color = LuyiColor.primary, fontSize = (size * 2 / 5).sp, fontWeight = FontWeight.Bold)
        }
    }
}
