/*
 * Loads the user's notifications, keeps them in Compose state for the notification screen, filters
 * them by category chip and marks single ones as read. load() asks the messages endpoint for page
 * 1 with 50 rows and reads that one result twice: once into NotifyMsg objects and once into a map
 * from notification id to link. filtered() derives its list from `all` on every call instead of
 * storing it. read() changes `all` only after the server call succeeds. Errors from loading go to
 * `error`; errors from marking read go to `flash`.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch

/** 一条通知。 */
data class NotifyMsg(
    val id: Int,
    val category: String,
    val title: String,
    val content: String,
    val createdAt: String,
    val isRead: Boolean,
    val orderId: Int,
) {
    /**
     * Read-only aliases that return isRead and createdAt unchanged, so callers can use either
     * name.
     */
    val read: Boolean get() = isRead
    val time: String get() = createdAt
}

/** 通知中心：拉通知列表（含跳转链接），按分类筛选，点开标已读。 */
class NotificationCenterViewModel : ViewModel() {
    /**
     * Set to true before the coroutine starts and reset in `finally`, so it clears whether the
     * request succeeds or throws.
     */
    var loading by mutableStateOf(false); private set
    var error by mutableStateOf<String?>(null); private set
    /**
     * Public setter, unlike the other fields, so the screen can clear a message after it shows it.
     */
    var flash by mutableStateOf<String?>(null)
    var all by mutableStateOf<List<NotifyMsg>>(emptyList()); private set
    /** 通知 id → 跳转链接（没有为空）。 */
    var linkById by mutableStateOf<Map<Int, String>>(emptyMap()); private set

    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            try {
                // Only the first page of 50 is fetched, so notifications past the 50th never reach
                // `all`.
                val rows = pageList(apiCall { ApiClient.service.messages(1, 50) })
                all = rows.map { it.toNotifyMsg() }
                // `associate` keeps the last entry when two rows share an id.
                linkById = rows.associate { intFromObject(it, "id") to str(it, "link", "deep_link") }
            } catch (e: ApiException) { error = e.message } finally { loading = false }
        }
    }

    /** 芯片 0 为全部，其余按分类（未知分类归入系统通知）。 */
    fun filtered(chip: Int): List<NotifyMsg> {
        // An empty category string stands for the "all" chip, and the full list is returned
        // unfiltered.
        val cat = msgChipCategory(chip)
        return if (cat.isEmpty()) all else all.filter { resolveMsgCategory(it.category) == cat }
    }

    fun read(id: Int) {
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.readMessage(id) }
                // The list is replaced rather than mutated, so Compose sees the new value; if the
                // call throws, isRead stays false and the error text goes to flash.
                all = all.map { if (it.id == id) it.copy(isRead = true) else it }
            } catch (e: ApiException) { flash = e.message }
        }
    }
}
