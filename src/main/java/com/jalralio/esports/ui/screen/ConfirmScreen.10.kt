package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.common.luyiGlassPanel

private val Ink = Color(0xFF23203A)

/**
 * Bottom sheet that closes by calling onClose, from either the backdrop or the close icon.
 */
@Composable
private fun ConfirmSheet(
    title: String,
    onClose: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Full-screen backdrop at 0x73 alpha (115/255, about 45% black). A tap on it closes the sheet
    // with no ripple, because indication is null. BottomCenter pins the panel to the bottom edge.
    Box(
        Modifier.fillMaxSize().background(Color(0x73000000))
            .clickable(remember { MutableInteractionSource() }, null, onClick = { onClose() }),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The panel swallows taps so they do not reach the dimmed backdrop and close the sheet.
        Column(
            Modifier.fillMaxWidth().luyiGlassPanel(RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp))
                .clickable(remember { MutableInteractionSource() }, null) {}
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title and the close icon share one Box, so the title stays centred on the full
            // width.
            Box(Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.TopStart) {
                Text(title, color = Ink, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.Center))
                // The modifiers apply padding before size and clickable, so only the 20dp icon is
                // tappable. The 16dp end gap is not.
                Icon(Icons.Filled.Close, contentDescription = "关闭", tint = Color(0xFF9A96A8),
                    modifier = Modifier.align(Alignment.CenterEnd).padding(end = 16.dp).size(20.dp)
                        .clickable(onClick = { onClose() }))
            }
            // Caller content stacks from the top-start, below the header row.
            content()
        }
    }
}
