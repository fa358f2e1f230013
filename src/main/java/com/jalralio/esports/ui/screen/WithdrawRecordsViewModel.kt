/*
 * Holds paged withdrawal-record state for a Compose screen. load fetches page 1 with 20 rows and
 * replaces the list, while loadMore appends the next page. Both methods update the shared list,
 * page and total. The loading flags and hasMore stop loadMore from running during a reload or
 * overlapping itself.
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
 * 提现记录。
 */
class WithdrawRecordsViewModel : ViewModel() {
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    var list by mutableStateOf<List<JsonObject>>(emptyList()); private set

    // 分页：每页 20
    var page by mutableIntStateOf(1); private set
    var total by mutableIntStateOf(0); private set
    var loadingMore by mutableStateOf(false); private set
    var hasMore by mutableStateOf(true); private set

    /** 重新加载第一页；已加载条数达到 total 时不再有更多 */
    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            try {
                val j = apiCall { ApiClient.service.withdrawList(1, 20) }
                list = j.pageList()
                total = j.int_("total")
                page = 1
                // For example, 20 rows loaded with total 45 leaves hasMore true, while total 20
                // makes it false.
                hasMore = list.size < total
            } catch (e: ApiException) { error = e.message }
            finally { loading = false }
        }
    }

    fun loadMore() {
        if (loadingMore || loading || !hasMore) return
        loadingMore = true
        // page advances only once rows arrive, so a failed or empty fetch requests the same page
        // again.
        val next = page + 1
        viewModelScope.launch {
            try {
                val j = apiCall { ApiClient.service.withdrawList(next, 20) }
                val items = j.pageList(); if (items.isNotEmpty()) { list = list + items; page = next }
                // A total of 0 in the response keeps the previously known total.
                val t = j.int_("total"); if (t > 0) total = t
                // An empty page ends paging even while list.size is below total.
                hasMore = items.isNotEmpty() && list.size < total
            } catch (_: ApiException) { }
            finally { loadingMore = false }
        }
    }
}
