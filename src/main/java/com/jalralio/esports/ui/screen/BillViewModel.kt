/*
 * Holds Compose state for a paged list of wallet flow records filtered by the current tab, fetched
 * from walletFlows in pages of 20. load restarts from page 1 and bumps a generation counter;
 * loadMore appends the next page only when no load is running. Each coroutine compares its
 * captured generation before writing, so replies from an older load or tab are dropped.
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
import com.jalralio.esports.core.net.int_
import com.jalralio.esports.core.net.pageList
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * 收支记录 Tab（全部/收入/支出），列表分页。
 */
class BillViewModel : ViewModel() {

    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    /** Tab：0 全部 / 1 收入 / 2 支出 */
    var tab by mutableIntStateOf(0)
        private set
    var list by mutableStateOf<List<JsonObject>>(emptyList())
        private set
    var page by mutableIntStateOf(1)
        private set
    var total by mutableIntStateOf(0)
        private set
    var loadingMore by mutableStateOf(false); private set
    var hasMore by mutableStateOf(true); private set
    /**
     * Raised by every load; running requests ignore their results once it moves on.
     */
    private var gen = 0

    /**
     * Any tab other than 1 or 2 sends null, so no type filter is applied.
     */
    private fun typeParam(): String? = when (tab) {
        1 -> "income"; 2 -> "expense"; else -> null
    }

    fun switchTab(t: Int) {
        if (tab == t) return
        tab = t
        load()
    }

    fun load() {
        val g = ++gen
        loading = true; error = null; loadingMore = false
        viewModelScope.launch {
            try {
                val p = apiCall { ApiClient.service.walletFlows(page = 1, pageSize = 20, type = typeParam()) }
                if (g != gen) return@launch
                list = pageList(p); total = int_(p, "total"); page = 1
                // For example, 20 items of a total of 45 leaves hasMore true.
                hasMore = list.size < total
            } catch (e: ApiException) { if (g == gen) error = e.message }
            finally { if (g == gen) loading = false }
        }
    }

    fun loadMore() {
        // Blocks overlapping appends and appends that would race a fresh load.
        if (loadingMore || loading || !hasMore) return
        loadingMore = true
        val next = page + 1
        val g = gen
        viewModelScope.launch {
            try {
                val p = apiCall { ApiClient.service.walletFlows(page = next, pageSize = 20, type = typeParam()) }
                if (g != gen) return@launch
                val more = pageList(p)
                if (more.isNotEmpty()) { list = list + more; page = next }
                // A later page reporting 0 keeps the earlier total.
                val t = int_(p, "total"); if (t > 0) total = t
                // For example, pages 1 and 2 give 40 of 45; page 3 adds 5, reaching 45 and ending
                // paging, as an empty page also would.
                hasMore = more.isNotEmpty() && list.size < total
            } catch (e: ApiException) { /* 静默 */ }
            finally { if (g == gen) loadingMore = false }
        }
    }
}
