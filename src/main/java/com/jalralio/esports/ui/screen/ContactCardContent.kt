/*
 * Lays out the contact row of the order detail screen: an optional copy-contact button and an
 * optional order-group button, spaced 12dp apart. Either, both or neither appear, depending on
 * contactText and o.status.
 */
package com.jalralio.esports.ui.screen

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.ui.theme.LuyiDimen

@Composable
fun ContactCardContent(contactText: String, context: android.content.Context, o: OrderItem, onOpenIm: (Int) -> Unit) {
    LuyiDimen.cardPadding.let {
        Row(Modifier.fillMaxWidth().padding(it), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Appears only when contactText has non-whitespace content. It puts the text on the
            // system clipboard as plain text labeled "contact" and confirms with a toast.
            if (contactText.isNotBlank()) OutlinedButton({ (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("contact", contactText)); Toast.makeText(context, "已复制联系方式", Toast.LENGTH_SHORT).show() }, modifier = Modifier.weight(1f), content = { Text("复制联系方式", fontSize = 14.sp) })
            // 仅在这些订单状态下显示订单群入口
            if (o.status in listOf(8, 2, 3, 4, 6)) {
                // Both buttons use weight(1f), so they split the row evenly when both show, and
                // the one shown takes the full width when alone.
                GroupButton(o, context, onOpenIm, "订单群", Modifier.weight(1f))
            }
        }
    }
}
