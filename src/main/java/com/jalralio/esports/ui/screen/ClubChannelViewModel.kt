/*
 * Holds the Compose state for one club's message channel and fills it from the API in coroutines
 * on viewModelScope. load fetches the club detail, the notices and the newest page of messages,
 * then marks the channel read. loadMore adds older pages in front, using the first message's id as
 * the cursor, and send posts text, then reloads the newest page. Failures in the message steps set
 * flash, while detail and notice failures are ignored.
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
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.pageList
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** 战队消息频道：公告 / 频道消息（分页加载更早消息）/ 发言。 */
class ClubChannelViewModel : ViewModel() {
    var club by mutableStateOf<JsonElement?>(null)
    private set
    var notices by mutableStateOf<List<JsonObject>>(emptyList())
    private set
    var messages by mutableStateOf<List<JsonObject>>(emptyList())
    internal set
    var loading by mutableStateOf(true)
    private set
    var sending by mutableStateOf(false)
    internal set
    var hasMore by mutableStateOf(false)
    private set
    var myId by mutableStateOf(0)
    private set
    var flash by mutableStateOf<String?>(null)

    /** 按 before 游标拉一页消息（每页 30 条）。 */
    internal suspend fun fetchMessages(id: Int, beforeId: Int): List<JsonObject> {
        // A beforeId of 0 is how load and send ask for the newest page; loadMore passes an
        // existing message id.
        val el = apiCall { ApiClient.service.clubMessages(id, beforeId, 30) }
        return el.pageList()
    }

    fun load(id: Int) {
        loading = true
        viewModelScope.launch {
            myId = TokenStore.userId()
            try {
                club = apiCall { ApiClient.service.clubDetail(id) }
            } catch (e: ApiException) {
            }
            try {
                notices = apiCall { ApiClient.service.clubNotices(id) }.pageList()
            } catch (e: ApiException) {
            }
            try {
                messages = fetchMessages(id, 0)
                // A full page suggests older messages may exist: 30 returned sets hasMore true, 12
                // sets it false.
                hasMore = messages.size >= 30
                // Runs only after the messages arrive, so if it throws, the fetched messages stay
                // and only flash is set.
                apiCall { ApiClient.service.clubChannelRead(id) }
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                loading = false
            }
        }
    }

    fun loadMore(id: Int) {
        // The list is kept oldest-first, so the first id is the cursor; an empty list or missing
        // id gives 0 and nothing is fetched.
        val oldest = messages.firstOrNull()?.intFromObject("id") ?: 0
        if (oldest <= 0) return
        viewModelScope.launch {
            try {
                val older = fetchMessages(id, oldest)
                messages = older + messages
                hasMore = older.size >= 30
            } catch (e: ApiException) {
                flash = e.message
            }
        }
    }

    fun send(id: Int, text: String, onSent: () -> Unit) {
        val content = text.trim()
        if (content.isEmpty()) return
        sending = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.clubSendMessage(id, jsonBody("content" to content)) }
                // Runs as soon as the post succeeds, before the reload, so a failed refresh still
                // counts as sent.
                onSent()
                // Replaces the whole list, dropping any older pages that loadMore had added.
                messages = fetchMessages(id, 0)
                hasMore = messages.size >= 30
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                sending = false
            }
        }
    }
}
