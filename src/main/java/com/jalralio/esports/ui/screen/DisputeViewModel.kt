/*
 * Holds Compose-observable state for one dispute's detail screen and its message timeline. load
 * looks up the current user's id, fetches the dispute and maps its JSON fields into the state
 * properties; an ApiException sets error, and loading is cleared either way. send posts a trimmed
 * reply, then appends it locally as the user's own message before calling onOk. parseMsg relies on
 * myId, which load awaits from me() before it parses any messages.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.ContentReq
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.theme.LuyiColor
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** 纠纷详情状态：消息时间线与补充说明发送 */
class DisputeViewModel : ViewModel() {
    var loading by mutableStateOf(true); private set
    var error: String? by mutableStateOf(null); private set

    var orderNo by mutableStateOf(""); private set
    var statusText by mutableStateOf(""); private set
    var statusColor by mutableStateOf(LuyiColor.Primary); private set
    var reason by mutableStateOf(""); private set
    var result by mutableStateOf(""); private set
    var createdAt by mutableStateOf(""); private set
    var messages by mutableStateOf<List<DisputeMsg>>(emptyList()); private set
    /** 正在发送 */
    var sending by mutableStateOf(false); private set

    /** 提示消息（输入为空或发送失败时） */
    var flash: String? by mutableStateOf(null)

    /**
     * Zero means unknown: load repeats the me() lookup on every call until it returns a nonzero
     * id, and parseMsg skips the id comparison while it is zero.
     */
    private var myId = 0

    fun load(disputeId: Int) {
        loading = true; error = null
        viewModelScope.launch {
            try {
                if (myId == 0) {
                    myId = apiCall { ApiClient.service.me() }?.id ?: 0
                }
                val d = apiCall { ApiClient.service.disputeDetail(disputeId) }
                // 比赛编号：优先用顶层 order_no；若后端只放在嵌套订单里，从 order.order_no 兜底
                orderNo = d.str("order_no").ifBlank { d.obj("order")?.str("order_no") ?: "" }
                val st = d.int("status")
                statusText = d.str("status_text").ifBlank { disputeStatusText(st) }
                statusColor = disputeStatusColor(st)
                reason = d.str("reason")
                // 裁决字段依次尝试 result / handle_result / verdict
                result = verdictText(d.str("result", "handle_result", "verdict"))
                createdAt = d.str("created_at")
                // Array entries that are not JSON objects are dropped instead of failing the whole
                // load.
                messages = d.list("messages").mapNotNull { it as? JsonObject }.map { parseMsg(it) }
            } catch (e: ApiException) { error = e.message }
            finally { loading = false }
        }
    }

    /** 发送补充说明，成功后乐观插入时间线并回调 onOk（空串不发） */
    fun send(disputeId: Int, content: String, onOk: () -> Unit) {
        val text = content.trim()
        // Whitespace-only input sets flash and returns before any request, so sending is never
        // set.
        if (text.isEmpty()) { flash = "请输入补充说明"; return }
        sending = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.disputeMessage(disputeId, ContentReq(text)) }
                // The entry is built locally with nowText(), so its time may differ from the
                // server's copy until the next load.
                messages = messages + DisputeMsg(content = text, senderLabel = "我",
                    createdAt = nowText(), isMe = true)
                onOk()
            } catch (e: ApiException) { flash = e.message }
            finally { sending = false }
        }
    }

    private fun parseMsg(o: JsonObject): DisputeMsg {
        // The server's is_me flag decides first; failing that, sender_id (or sender) is compared
        // with myId.
        val isMe = when {
            o.bool("is_me") -> true
            myId != 0 && o.int("sender_id", "sender") == myId -> true
            else -> false
        }
        return DisputeMsg(
            content = o.str("content"),
            senderLabel = o.str("sender_type", "sender").ifBlank { if (isMe) "我" else "客服" },
            createdAt = o.str("created_at"),
            isMe = isMe,
        )
    }
}
