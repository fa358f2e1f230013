package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor

/**
 * Card with a section head and one bulleted row per entry in lines, in list order.
 */
@Composable
private fun DocSection(title: String, lines: List<String>) {
    CardX {
        Column {
            SectionHead(title)
            // An empty list renders only the section head.
            lines.forEach { line ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                    Text("·", color = LuyiColor.primary, fontSize = 13.sp)
                    Spacer(Modifier.width(6.dp))
                    Text(line, color = LuyiColor.text2, fontSize = 13.sp, lineHeight = 20.sp)
                }
            }
        }
    }
}

/**
 * Uses the same bullet, spacing and text style as the rows in DocSection, so change both together
 * to keep them looking the same.
 */
@Composable
private fun RuleLine(s: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
        Text("·", color = LuyiColor.primary, fontSize = 13.sp)
        Spacer(Modifier.width(6.dp))
        Text(s, color = LuyiColor.text2, fontSize = 13.sp, lineHeight = 20.sp)
    }
}
