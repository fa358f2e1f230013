/*
 * Shows the user's orders in a bottom sheet so one can be picked for customer service, and draws
 * order cards found in service messages. ServiceOrderPicker chooses between a loading state, an
 * empty state and a list, and passes onPick on to the row content. OrderPickItem is one selectable
 * row. parseOrderCard decides whether a message's content counts as an order object, and
 * ServiceOrderCard draws such an object by reading its fields through str.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.core.net.serviceTypeText
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.GlassBottomSheet
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.theme.LuyiColor
import kotlinx.serialization.json.JsonObject

/** 人工客服"订单"面板：选一个我的订单发给客服。 */
@Composable
fun ServiceOrderPicker(orders: List<OrderItem>, loading: Boolean, onPick: (OrderItem) -> Unit, onDismiss: () -> Unit) {
    GlassBottomSheet(true, onDismiss, title = "选择要咨询的订单") {
        // Loading is tested first, so a list that is still being fetched shows the spinner rather
        // than the 暂无订单 box.
        when {
            loading -> LoadingBox()
            orders.isEmpty() -> EmptyBox("暂无订单")
            else -> LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
                val content = ServiceOrderPickerItemContent(orders, onPick)
                // A selector that reads each order's id is handed to the key lookup, so the key is
                // tied to the order rather than to its list index.
                items(orders.size, key = ServiceOrderPickerKeyLookup<OrderItem>({ it.id }, orders),
                    contentType = ServiceOrderPickerContentTypeLookup<OrderItem>(ServiceOrderPickerDefaultContentType, orders)) { i ->
                    content(this, i)
                }
            }
        }
    }
}

/** 订单选择行：标题、单号、类型与金额、状态。 */
@Composable
fun OrderPickItem(order: OrderItem, onClick: () -> Unit) {
    CardX(onClick = onClick, padding = 12) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title all the width the status text leaves. One line with an
            // ellipsis keeps a long title from pushing the status off the row.
            Text(order.title, color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            Text(order.displayStatus, color = LuyiColor.primary, fontSize = 12.sp)
        }
        Text("单号 ${order.order_no}", color = LuyiColor.textSecondary, fontSize = 12.sp)
        Text("${serviceTypeText(order.service_type)} · ¥${order.price_amount}", color = LuyiColor.textSecondary, fontSize = 12.sp)
    }
    // The spacer sits outside the card, so each row leaves an 8dp gap below its card.
    Spacer(Modifier.height(8.dp))
}

/** 客服消息里的订单卡片（msg_type=order，content 为订单 JSON）。 */
@Composable
fun ServiceOrderCard(payload: JsonObject, onClick: () -> Unit) {
    CardX(Modifier.widthIn(max = 240.dp), onClick = onClick, padding = 12) {
        // A blank game_name falls back to 订单, so the heading still reads as 订单 · followed by the
        // service type text.
        Text(str(payload, "game_name").ifBlank { "订单" } + " · " + str(payload, "service_type_text"),
            color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text("单号 ${str(payload, "order_no")}", color = LuyiColor.textSecondary, fontSize = 12.sp)
        Row {
            Text("¥${str(payload, "price_amount")}", color = LuyiColor.danger, fontSize = 13.sp)
            Spacer(Modifier.width(8.dp))
            Text(str(payload, "status_text"), color = LuyiColor.primary, fontSize = 12.sp)
        }
    }
}

/** 订单卡片内容：是带 order_id 或 order_no 的 JSON 对象才算，否则 null（按文字显示）。 */
fun parseOrderCard(content: String): JsonObject? {
    // Returns null for text that is not JSON, because the parse throws and runCatching turns that
    // into null. It also returns null for JSON arrays or primitives, where the cast fails; for
    // example, hello and [1] both give null.
    val o = runCatching { ApiClient.json.parseToJsonElement(content) as? JsonObject }.getOrNull() ?: return null
    // An object also needs an order_id or order_no key: {"order_no":"A1"} is kept, while {"x":1}
    // gives null.
    return o.takeIf { it.containsKey("order_id") || it.containsKey("order_no") }
}
