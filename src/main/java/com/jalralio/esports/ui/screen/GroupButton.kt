/*
 * Renders an outlined button with the given text. Tapping it passes the order's id to onOpenIm so
 * the caller can open that order's chat.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.jalralio.esports.core.net.OrderItem

/** 订单群入口按钮：打开该订单的群聊（onOpenIm 收订单 id）。 */
@Composable
fun GroupButton(o: OrderItem, context: Context, onOpenIm: (Int) -> Unit, text: String, modifier: Modifier = Modifier) {
    OutlinedButton({ onOpenIm(o.id) }, modifier = modifier, content = { Text(text, fontSize = 14.sp) })
}
