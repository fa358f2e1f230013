/*
 * Loads the user's credit score, then the first page of credit log entries, and appends later
 * pages on request. load starts loadLogs whether or not the score fetch failed. A score failure
 * sets error. A log failure sets only flash. loadMore is blocked while the score or another page
 * is loading.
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
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** 信用积分流水：信用分 + 流水列表（分页加载更多）。 */
class CreditViewModel : ViewModel() {
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    var score by mutableIntStateOf(0); private set
    var logs by mutableStateOf<List<CreditLogItem>>(emptyList()); private set
    var total by mutableIntStateOf(0); private set
    var loadingMore by mutableStateOf(false); private set
    var flash by mutableStateOf<String?>(null)
    private var page = 1
    /**
     * True while fewer entries are held than the server's total. For example, with a total of 45
     * and 40 logs held, one more page is fetched.
     */
    private val hasMore: Boolean get() = logs.size < total

    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            try {
                val me = apiCall { ApiClient.service.me() }
                score = me?.credit_score ?: 0
            } catch (e: ApiException) { error = e.message } finally { loading = false }
            // 流水独立加载、失败不阻塞信用分显示
            loadLogs()
        }
    }

    private fun loadLogs() {
        // Resets paging so that a later loadMore asks for page 2 after this first page.
        page = 1
        viewModelScope.launch {
            try {
                val data = apiCall { ApiClient.service.creditLogs(1, 20) }
                logs = parseLogs(data.pageList())
                total = data.int("total")
            } catch (e: ApiException) { flash = e.message /* 流水失败不全局报错 */ }
        }
    }

    fun loadMore() {
        // Returns early to avoid overlapping page requests, or when every entry is already held.
        if (loadingMore || loading || !hasMore) return
        loadingMore = true
        val next = page + 1
        viewModelScope.launch {
            try {
                val data = apiCall { ApiClient.service.creditLogs(next, 20) }
                val more = parseLogs(data.pageList())
                // The page number advances only when entries arrive, so an empty or failed
                // response leaves page unchanged and the same page is requested next time.
                if (more.isNotEmpty()) { page = next; logs = logs + more }
                // The total is refreshed on every page, so hasMore follows server-side changes.
                total = data.int("total")
            } catch (e: ApiException) { flash = e.message }
            finally { loadingMore = false }
        }
    }

    /**
     * The change amount is read under four alternative key names and the resulting score under
     * two.
     */
    private fun parseLogs(list: List<JsonObject>): List<CreditLogItem> = list.map { obj ->
        CreditLogItem(
            obj.intFromObject("change", "score_change", "delta", "change_amount"),
            obj.str("reason"),
            obj.str("remark"),
            obj.str("created_at"),
            obj.intFromObject("after", "score_after"),
        )
    }

}
