/*
 * Drives a customer-service chat screen through Compose state. load finds the session id, fetches
 * up to 50 messages and marks the session read. send and sendOrder post a text or an order card,
 * then put the returned message at index 0, the same end the reversed fetched page uses. Both send
 * paths stay inactive until load stores a nonzero sessionId, and they share the sending flag, so
 * only one post runs at a time. Failures in load go to error, and failures from later actions go
 * to flash.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.MsgReq
import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.orderStatusText
import com.jalralio.esports.core.net.serviceTypeText
import kotlinx.coroutines.launch

class ServiceChatViewModel : ViewModel() {
    var messages by mutableStateOf<List<ChatMsgSvc>>(emptyList()); internal set
    var sessionId by mutableIntStateOf(0); private set
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    var sending by mutableStateOf(false); internal set
    /**
     * Written by failures in send, sendOrder and loadOrders, and its setter is public, so the
     * screen can reset it.
     */
    var flash by mutableStateOf<String?>(null)

    var orders by mutableStateOf<List<OrderItem>>(emptyList()); private set
    var ordersLoading by mutableStateOf(false); private set
    /**
     * Plain field rather than state, so a change does not recompose the UI, and it is only set
     * after a fetch succeeds.
     */
    private var ordersLoaded = false

    var myId by mutableIntStateOf(0); private set

    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            try {
                myId = TokenStore.userId()
                val sess = apiCall { ApiClient.service.serviceSession() }
                // Three response shapes are tried in order, and the first nonzero id wins. For
                // example, {"data":{"session_id":7}} gives 0 at the top level, 0 under "session",
                // and then 7.
                var sid = int(sess, "id", "session_id")
                if (sid == 0) sid = obj(sess, "session")?.let { int(it, "id") } ?: 0
                if (sid == 0) sid = obj(sess, "data")?.let { int(it, "id", "session_id") } ?: 0
                // return@launch still runs the finally block, so loading is cleared even on this
                // path.
                if (sid == 0) { error = "会话创建失败，请稍后重试"; return@launch }
                sessionId = sid
                val rawList = apiCall { ApiClient.service.serviceMessages(sid, 1, 50) }
                val nameMap = rawList.svcSenderNames()
                // Sender names come from the same response, and myId must already be read so each
                // message can be matched to the current user.
                messages = rawList.svcMessages().map { it.toSvcMsg(myId, nameMap) }.reversed()
                // A failed read mark does not fail the load
                try {
                    apiCall { ApiClient.service.readServiceSession(sid) }
                } catch (e: ApiException) {
                }
            } catch (e: ApiException) { error = e.message }
            finally { loading = false }
        }
    }

    fun send(text: String, onSent: () -> Unit) {
        // A text of only spaces trims to empty and is dropped without a message, and the sending
        // check blocks a double tap while a post is running.
        val content = text.trim(); if (content.isEmpty() || sessionId == 0 || sending) return
        sending = true
        viewModelScope.launch {
            try {
                val rsp = apiCall { ApiClient.service.sendServiceMessage(sessionId, MsgReq("text", content)) }
                messages = listOf(rsp.sentSvcMessage(myId, "text", content)) + messages
                // Runs only after a successful post, so on failure the caller's input is left as
                // it is.
                onSent()
            } catch (e: ApiException) { flash = e.message }
            finally { sending = false }
        }
    }

    fun loadOrders(force: Boolean = false) {
        // Once loaded, a call without force returns at once. A forced call still returns while a
        // fetch is in flight.
        if (ordersLoading || (ordersLoaded && !force)) return
        ordersLoading = true
        viewModelScope.launch {
            try {
                val p = apiCall { ApiClient.service.myOrders(page = 1, pageSize = 50) }
                // A null page counts as a successful, empty result.
                orders = p?.list ?: emptyList()
                ordersLoaded = true
            } catch (e: ApiException) { flash = e.message }
            finally { ordersLoading = false }
        }
    }

    fun sendOrder(order: OrderItem, onSent: () -> Unit) {
        if (sessionId == 0 || sending) return
        sending = true
        viewModelScope.launch {
            try {
                // The order card travels as a JSON string in the message content. A missing game
                // or server becomes an empty string.
                val payload = jsonBody(
                    "order_id" to order.id,
                    "order_no" to order.order_no,
                    "game_name" to (order.game?.name ?: ""),
                    "server_name" to (order.server?.server_name ?: ""),
                    "service_type" to order.service_type,
                    "service_type_text" to serviceTypeText(order.service_type),
                    "price_amount" to order.price_amount,
                    "status" to order.status,
                    "status_text" to orderStatusText(order.status)
                ).toString()
                val rsp = apiCall { ApiClient.service.sendServiceMessage(sessionId, MsgReq("order", payload)) }
                // The local message keeps the exact payload string that was sent.
                messages = listOf(rsp.sentSvcMessage(myId, "order", payload)) + messages
                onSent()
            } catch (e: ApiException) { flash = e.message }
            finally { sending = false }
        }
    }
}
