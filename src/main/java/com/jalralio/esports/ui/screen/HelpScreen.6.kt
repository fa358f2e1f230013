package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.theme.LuyiColor
import kotlinx.serialization.json.JsonObject

// Draws one fee game card: its name, the column labels, a row of designated and
// normal fees per order range, and an optional note.
@Composable
private fun FeeGameCard(game: JsonObject) {
    CardX(modifier = Modifier.padding(bottom = 10.dp)) { Column {
        Text(game.str("name"), fontSize = 14.sp, color = LuyiColor.text, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(8.dp))
        Row(Modifier.fillMaxWidth().padding(bottom = 4.dp)) {
            // The header uses the same weights as the data rows (1.25, 1, 1) so the columns line
            // up. Of the total 3.25, the range column gets about 38% of the width and each fee
            // column about 31%.
            Text("订单金额", Modifier.weight(1.25f), fontSize = 11.sp, color = LuyiColor.textFaint)
            Text("指定单", Modifier.weight(1f), fontSize = 11.sp, color = LuyiColor.textFaint)
            Text("常规单", Modifier.weight(1f), fontSize = 11.sp, color = LuyiColor.textFaint)
        }
        // An empty rows list leaves only the header row.
        game.list("rows").forEach {
            // Entries of "rows" that are not JSON objects are skipped, and the remaining rows
            // still render.
            val r = it as? JsonObject ?: return@forEach
            Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                Text(r.str("range"), Modifier.weight(1.25f), fontSize = 12.sp, color = LuyiColor.text2, lineHeight = 17.sp)
                Text(r.str("designated"), Modifier.weight(1f), fontSize = 12.sp, color = LuyiColor.text, fontWeight = FontWeight.SemiBold, lineHeight = 17.sp)
                Text(r.str("normal"), Modifier.weight(1f), fontSize = 12.sp, color = LuyiColor.text, fontWeight = FontWeight.SemiBold, lineHeight = 17.sp)
            }
        }
        // A blank or whitespace-only note adds nothing, not even the spacer.
        if (game.str("note").isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(game.str("note"), fontSize = 11.sp, color = LuyiColor.textFaint, lineHeight = 16.sp)
        }
    } }
}
