package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

// Reads the current value of an int state.
private fun helpScreenIntValue(state: MutableIntState): Int {
    return state.intValue
}

// Reads the current value of a string state.
private fun helpScreenStringValue(state: MutableState<String>): String {
    return state.value
}

@Composable
private fun HelpSearchBar(v: String, onValueChange: (String) -> Unit) {
    // Outer padding comes before clip, so the rounded background is inset from the page edges.
    // Padding after background insets the content inside it.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH, vertical = 8.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(LuyiColor.bg).padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Filled.Search, contentDescription = null,
            tint = LuyiColor.textFaint, modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the field all width left over, so the clear action always stays at the
        // far end of the bar.
        Box(modifier = Modifier.weight(1f)) {
            // Placeholder shown while the query is empty
            if (v.isEmpty()) {
                Text(
                    text = "搜索问题，如「服务费」「提现」",
                    color = LuyiColor.textFaint, fontSize = 13.sp
                )
            }
            // Drawn after the placeholder in the same Box, so the field sits on top of it and the
            // placeholder shows through the field's empty background.
            BasicTextField(
                value = v,
                onValueChange = onValueChange,
                singleLine = true,
                textStyle = TextStyle(color = LuyiColor.text, fontSize = 14.sp),
                cursorBrush = SolidColor(LuyiColor.primary),
                modifier = Modifier.fillMaxWidth()
            )
        }
        // Clearing sends "" through onValueChange like a typed edit. The bar keeps no state of its
        // own, so it only empties if the caller writes that value back into v.
        if (v.isNotEmpty()) {
            Spacer(Modifier.width(8.dp))
            Text(
                text = "清空", fontSize = 12.sp, color = LuyiColor.primary,
                modifier = Modifier.clickable { onValueChange("") }
            )
        }
    }
}

// === 费用说明 ===

@Composable
private fun FeeEntryCard(onClick: () -> Unit) {
    CardX(modifier = Modifier.padding(bottom = LuyiDimen.cardGap), onClick = onClick) {
    }
}
