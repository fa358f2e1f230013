package com.jalralio.esports.ui.screen

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.theme.LuyiColor

// Headline (rank range or note), the game / region / server path and the service type chip.
@Composable
private fun SummaryBlock(draft: PublishDraft) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp)) {
        // Shows the rank range only when both ends are set, otherwise falls back to the note; the
        // hero suffix appears only for a count above zero, e.g. "X - Y 英雄3".
        Text(
            text = if (draft.rankFrom.isNotEmpty() && draft.rankTo.isNotEmpty()) {
                "${draft.rankFrom} - ${draft.rankTo}${if (draft.heroCount > 0) " 英雄${draft.heroCount}" else ""}"
            } else draft.note,
            color = Ink,
            fontSize = 20.sp,
            fontWeight = FontWeight.Black,
            lineHeight = 28.sp
        )
        Spacer(Modifier.height(7.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Blank parts are dropped before joining, so a missing region gives "game / server"
            // with no empty slot or doubled separator.
            Text(
                listOf(draft.gameName, draft.region, draft.serverName).filter { it.isNotBlank() }.joinToString(" / "),
                color = PathGray,
                fontSize = 12.sp
            )
            Spacer(Modifier.width(8.dp))
            // Padding comes after the border so the text sits inside the outline rather than
            // pushing it out.
            Text(
                text = draft.serviceTypeName,
                modifier = Modifier.clip(RoundedCornerShape(12.dp)).border(1.dp, ChipBorder, RoundedCornerShape(12.dp)).padding(horizontal = 9.dp, vertical = 2.dp),
                color = LuyiColor.primary,
                fontSize = 11.sp
            )
        }
    }
}

private val Ink = Color(0xFF23203A)
private val PathGray = Color(0xFF8A879C)
private val ChipBorder = Color(0xFFB8D2FF)
