/*
 * Holds the state for the smart customer-service chat. check() asks for the service status, sets
 * available from the reply, and adds a greeting when there are no messages yet. send() puts the
 * user's question at the front of messages and later the reply, so the newest message is first.
 * Only ApiException is caught: a failed check fills error, and a failed send fills flash.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.ServiceChatReq
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch

class SmartServiceViewModel : ViewModel() {
    var checking by mutableStateOf(true); private set
    var available by mutableStateOf(false); private set
    var error by mutableStateOf<String?>(null); private set

    var messages by mutableStateOf<List<ServiceMsg>>(emptyList()); private set
    var sending by mutableStateOf(false); private set
    var flash by mutableStateOf<String?>(null)

    fun check() {
        checking = true; error = null
        viewModelScope.launch {
            try {
                val o = apiCall { ApiClient.service.smartServiceStatus() }
                available = smartServiceEnabled(o)
                // A repeat check adds no second greeting once messages is non-empty.
                if (available && messages.isEmpty()) messages = listOf(ServiceMsg(false, "你好，我是小弈，有什么可以帮你？"))
            } catch (e: ApiException) { error = e.message } finally { checking = false }
        }
    }

    fun send(text: String, onSent: () -> Unit) {
        val q = text.trim()
        // Ignores blank input and any send while another is in flight, so one chat request runs at
        // a time.
        if (q.isEmpty() || sending) return
        sending = true
        messages = listOf(ServiceMsg(true, q)) + messages
        onSent()
        viewModelScope.launch {
            try {
                val o = apiCall { ApiClient.service.smartServiceChat(ServiceChatReq(q)) }
                // A blank result from these keys falls back to a fixed apology that points to
                // human support.
                val answer = str(o, "answer", "content", "reply", "message").ifBlank { "抱歉，我暂时没理解，可点击「人工」联系客服。" }
                messages = listOf(ServiceMsg(false, answer)) + messages
            } catch (e: ApiException) {
                flash = e.message
            } finally { sending = false }
        }
    }
}

/** 智能客服对话里的一条：[me] 为我问的，否则为客服答的。 */
data class ServiceMsg(val me: Boolean, val text: String)
