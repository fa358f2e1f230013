/*
 * Renders the customer-service chat page and turns server JSON into ChatMsgSvc items for it.
 * ServiceChatScreen reads loading, error, messages, sending and order state from
 * ServiceChatViewModel and sends user actions back through its load, send and sendOrder calls.
 * SvcBubble draws each message as an order card, an image or text. The JSON helpers below find the
 * message array inside several possible response shapes, map sender ids to nicknames and build one
 * message object per entry, or a local one when a send reply has no message.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.jalralio.esports.core.ImageLoaders
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.ChatInputBar
import com.jalralio.esports.ui.common.ChatInputExtras
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@Composable
fun ServiceChatScreen(
    onBack: () -> Unit,
    onOpenOrderDetail: (Int) -> Unit = {},
) {
    val vm: ServiceChatViewModel = viewModel()
    val context = LocalContext.current
    val density = LocalDensity.current
    val input = remember { mutableStateOf("") }
    val orderPanel = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    // The keyboard counts as open whenever the IME bottom inset is above zero; this value is read
    // again on each recomposition as the insets change.
    val imeVisible = WindowInsets.ime.getBottom(density) > 0

    // 打开即加载消息
    LaunchedEffect(Unit) { vm.load() }
    // The effect is keyed on the flash text and clears it after showing the toast, so a later
    // flash with the same text still triggers it.
    LaunchedEffect(vm.flash) { vm.flash?.let { toast(context, it); vm.flash = null } }
    LaunchedEffect(imeVisible) {
        // With reverseLayout, item 0 sits at the bottom edge, so opening the keyboard scrolls the
        // bottom of the list back into view; an empty list is skipped because there is no item 0.
        if (imeVisible && vm.messages.isNotEmpty()) listState.animateScrollToItem(0)
    }

    LuyiPage("人工客服", onBack, scrollable = false) {
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.fillMaxWidth().weight(1f)) {
                // The branches are checked in order: loading hides any error or messages, and the
                // empty hint shows only when there is no error.
                when {
                    vm.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { LoadingBox() }
                    vm.error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        ErrorBox(vm.error!!, { vm.load() })
                    }
                    vm.messages.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        EmptyBox("还没有消息，打个招呼吧")
                    }
                    else -> LazyColumn(
                        state = listState,
                        reverseLayout = true,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(vertical = 10.dp),
                    ) {
                        items(vm.messages) { m ->
                            SvcBubble(m, onOpenOrderDetail)
                        }
                    }
                }
            }
            // 服务时间提示
            PageNote("客服在线时间 9:00-23:00，非工作时间留言会尽快回复")
            // The text box is cleared only when vm.send calls its callback, so the typed text
            // stays in the box until then.
            ChatInputBar(
                value = input.value,
                onValueChange = { input.value = it },
                sending = vm.sending,
                placeholder = "说点什么…",
                onSend = { vm.send(input.value) { input.value = "" } },
                modifier = if (!imeVisible) Modifier.navigationBarsPadding() else Modifier,
            ) {
                // The extras row and the picker below share the orderPanel flag; setting it to
                // true opens the order picker.
                ChatInputExtras(vm, orderPanel)
            }
        }
    }

    if (orderPanel.value) {
        // Picking an order closes the panel before the order is sent, and the empty callback means
        // nothing else happens in the UI after the send.
        ServiceOrderPicker(
            orders = vm.orders,
            loading = vm.ordersLoading,
            onPick = { chosen ->
                orderPanel.value = false
                vm.sendOrder(chosen) { }
            },
            onDismiss = { orderPanel.value = false },
        )
    }
}

@Composable
private fun SvcBubble(m: ChatMsgSvc, onOpenOrderDetail: (Int) -> Unit) {
    // The user's own messages line up on the right with no avatar or name; other messages line up
    // on the left with the avatar and sender name.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp),
        horizontalArrangement = if (m.mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        if (!m.mine) {
            SvcAvatar()
            Spacer(Modifier.width(8.dp))
        }
        Column(
            modifier = Modifier.widthIn(max = 260.dp),
            horizontalAlignment = if (m.mine) Alignment.End else Alignment.Start,
        ) {
            if (!m.mine) {
                // A blank sender name falls back to the generic service label.
                Text(
                    (m.senderName.ifBlank { "客服" }),
                    color = LuyiColor.textFaint,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(start = 4.dp, bottom = 3.dp),
                )
            }
            // An order message whose content cannot be parsed has a null payload and is drawn as a
            // plain text bubble showing the raw content.
            val orderPayload = if (m.msgType == "order") parseOrderCard(m.content) else null
            when {
                orderPayload != null -> ServiceOrderCard(orderPayload) {
                    val oid = intFromObject(orderPayload, "order_id")
                    // A missing or non-positive order_id makes the card tap do nothing.
                    if (oid > 0) onOpenOrderDetail(oid)
                }
                else -> Box(
                    Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (m.mine) LuyiColor.primary else LuyiColor.white)
                        .padding(horizontal = 12.dp, vertical = 9.dp),
                ) {
                    // For image messages the content is used directly as the image model and is
                    // drawn cropped to a 150dp square.
                    if (m.msgType == "image") {
                        AsyncImage(
                            model = m.content,
                            imageLoader = ImageLoaders.chat,
                            contentDescription = "图片消息",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .size(150.dp)
                                .clip(RoundedCornerShape(8.dp)),
                        )
                    } else {
                        Text(
                            m.content,
                            color = if (m.mine) Color.White else LuyiColor.text,
                            fontSize = 15.sp,
                        )
                    }
                }
            }
            if (m.time.isNotBlank()) {
                // Only the first 16 characters are shown, so "yyyy-MM-dd HH:mm:ss" appears as
                // "yyyy-MM-dd HH:mm"; a blank time hides the line.
                Text(
                    m.time.take(16),
                    color = LuyiColor.textFaint,
                    fontSize = 10.sp,
                    modifier = Modifier.padding(start = 4.dp, top = 2.dp, end = 4.dp),
                )
            }
        }
    }
}

@Composable
private fun SvcAvatar() {
    Box(
        Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(LuyiColor.primarySoft),
        contentAlignment = Alignment.Center,
    ) {
        Text("服", color = LuyiColor.primary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

// ---------- JSON 解析 ----------

/** messages 可能嵌在多层：pageList 取 list → messages[] 或 messages/list/data/items/records 包一层。 */
internal fun JsonElement.svcMessages(): List<JsonObject> {
    // The shapes are tried in order and the first non-empty result is returned. For
    // {"data":{"list":[...]}}, pageList is tried first and, if it returns nothing, the wrapper
    // loop reaches "data".
    val direct = pageList(this)
    if (direct.isNotEmpty()) return direct
    // Non-object elements such as a bare array are not checked further and give an empty list.
    val root = this as? JsonObject ?: return emptyList()
    (root["messages"] as? JsonArray)?.let { arr ->
        return arr.mapNotNull { it as? JsonObject }
    }
    // "messages" appears here again because a messages value that is an object, not an array, can
    // still hold a list.
    for (k in listOf("messages", "list", "data", "items", "records")) {
        val pg = root[k] as? JsonObject ?: continue
        (pg["list"] as? JsonArray)?.let { arr ->
            return arr.mapNotNull { it as? JsonObject }
        }
    }
    // Inside any array, entries that are not JSON objects are silently dropped.
    return emptyList()
}

/** 顶层 senders: {sender_id: {nickname}} → sender_id → nickname。 */
internal fun JsonElement.svcSenderNames(): Map<Int, String> {
    val senders = (this as? JsonObject)?.get("senders") as? JsonObject ?: return emptyMap()
    // Keys that are not integers all map to id 0, so when there are several, only the last one
    // kept in the map remains.
    return senders.entries.associateTo(HashMap()) { (k, v) ->
        val id = k.toIntOrNull() ?: 0
        // A sender with no nickname, or whose value is not an object, maps to an empty string.
        val nn = (v as? JsonObject)?.let { str(it, "nickname") ?: "" } ?: ""
        id to nn
    }
}

internal fun JsonObject.toSvcMsg(myId: Int, names: Map<Int, String>): ChatMsgSvc {
    val sid = intFromObject(this, "sender_id")
    // 优先 is_me / mine，再退到 sender_id 与 myId 比对
    val mine = bool(this, "is_me", "mine") || (myId != 0 && sid == myId)
    // The name comes first from the inline sender_name or nickname, then from the senders map, and
    // otherwise is empty.
    val name = (str(this, "sender_name", "nickname").takeIf { !it.isNullOrBlank() } ?: names[sid] ?: "")
    return ChatMsgSvc(
        id = intFromObject(this, "id"),
        content = str(this, "content"),
        msgType = str(this, "msg_type").ifBlank { "text" },
        senderId = sid,
        senderName = name,
        mine = mine,
        time = str(this, "created_at", "created_time", "time"),
    )
}

/** 把返回中的 message 字段转 ChatMsgSvc；缺失时用本地构造。 */
internal fun JsonElement?.sentSvcMessage(myId: Int, msgType: String, content: String): ChatMsgSvc {
    val msg = (this?.let { obj(it, "message") })
    // The reply's message is parsed with no senders map, so its name comes only from fields on
    // that message.
    return if (msg != null) msg.toSvcMsg(myId, emptyMap())
    else ChatMsgSvc(0, content, msgType, myId, "我", true, "")
}
