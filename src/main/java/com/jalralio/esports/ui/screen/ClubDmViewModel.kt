/*
 * Keeps the Compose state for one club direct-message thread. load resolves the peer id, fetches
 * the newest page, marks the thread read and picks a title. send posts a message and then
 * refetches the page. When runnerId is 0 or less, the peer is myId, which only load sets, so send
 * should run after load.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * 俱乐部私信。
 *  - runnerId>0 → 对端即该达人
 *  - runnerId<=0 → 以当前用户 id（TokenStore.userId()）作为会话对端
 */
class ClubDmViewModel : ViewModel() {
    /**
     * Starts true so the screen shows progress before the first load finishes.
     */
    var loading by mutableStateOf(true)
        private set
    var messages: List<JsonObject> by mutableStateOf(emptyList())
        private set
    var error: String? by mutableStateOf(null)
        private set
    var title by mutableStateOf("俱乐部私信")
        private set
    var sending by mutableStateOf(false)
        private set
    /**
     * Only send failures land here; load failures go to error.
     */
    var flash: String? by mutableStateOf(null)

    var myId by mutableStateOf(0)
        private set

    /**
     * For example, peer(7) gives 7, while peer(0) with myId 42 gives 42.
     */
    private fun peer(runnerId: Int) = if (runnerId > 0) runnerId else myId

    /**
     * Always called with beforeId 0 here, so it returns the newest page of up to 30 and the caller
     * replaces messages.
     */
    private suspend fun fetch(clubId: Int, rid: Int, beforeId: Int): List<JsonObject> =
        pageList(apiCall { ApiClient.service.clubDmMessages(clubId, rid, beforeId, 30) })

    fun load(clubId: Int, runnerId: Int) {
        loading = true; error = null
        viewModelScope.launch {
            myId = TokenStore.userId()
            val rid = peer(runnerId)
            try {
                messages = fetch(clubId, rid, 0)
                // Runs only after the fetch succeeds, so a failed fetch leaves the thread unread.
                apiCall { ApiClient.service.clubDmRead(clubId, jsonBody("runner_id" to rid)) }
                // Takes the nickname from the first message whose mine flag is false, and falls
                // back to 达人 if there is none or it is blank.
                title = if (runnerId > 0) messages.firstOrNull { !it.bool("mine") }?.str("nickname").orEmpty()
                    .ifBlank { "达人" } else "俱乐部负责人"
            } catch (e: ApiException) { error = e.message } finally { loading = false }
        }
    }

    fun send(clubId: Int, runnerId: Int, text: String, onSent: () -> Unit) {
        // Blank input returns before sending is set, so no request is made.
        val t = text.trim(); if (t.isEmpty()) return
        val rid = peer(runnerId)
        sending = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.clubDmSend(clubId, jsonBody("runner_id" to rid, "content" to t)) }
                // Runs before the refetch, so if the refetch throws, the caller has already been
                // notified and the error goes to flash.
                onSent()
                messages = fetch(clubId, rid, 0)
            } catch (e: ApiException) { flash = e.message } finally { sending = false }
        }
    }
}
