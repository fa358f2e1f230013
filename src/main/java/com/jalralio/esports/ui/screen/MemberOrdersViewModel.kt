/*
 * Keeps Compose-observable state for a paged list of membership orders: refresh replaces the list
 * with page one, and loadMore appends the next page. Both run in viewModelScope; page records the
 * last page actually loaded, and hasMore stops paging once a page comes back short.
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
import com.jalralio.esports.core.net.pageList
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * 会员购买记录 ViewModel —— 分页列表：
 * 下拉刷新（[refresh]）、滚动到底加载更多（[loadMore]）。
 */
class MemberOrdersViewModel : ViewModel() {

    private val pageSize = 20

    var list by mutableStateOf<List<JsonObject>>(emptyList())
        private set
    /**
     * Starts true so the screen shows loading before the first refresh finishes.
     */
    var loading by mutableStateOf(true)
        private set
    var loadingMore by mutableStateOf(false)
        private set
    var hasMore by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    private var page by mutableIntStateOf(1)

    fun refresh() {
        page = 1
        loading = true
        error = null
        viewModelScope.launch {
            try {
                val data = apiCall { ApiClient.service.myMembershipOrders(1, pageSize) }
                val items = pageList(data)
                list = items
                page = 1
                // 分页判定：返回不足一页 `< pageSize` 即无更多
                hasMore = items.size >= pageSize
            } catch (e: ApiException) {
                // Only refresh reports errors; the list from an earlier load is left as is.
                error = e.message
            } finally {
                loading = false
            }
        }
    }

    fun loadMore() {
        // Skips while a load is running or after the last page, so one scroll cannot fire
        // duplicate requests.
        if (loadingMore || !hasMore) return
        loadingMore = true
        val next = page + 1
        viewModelScope.launch {
            try {
                val data = apiCall { ApiClient.service.myMembershipOrders(next, pageSize) }
                val items = pageList(data)
                // Page advances only when items arrive: with page 2 loaded and page 3 empty, page
                // stays 2 and hasMore becomes false.
                if (items.isNotEmpty()) {
                    page = next
                    list = list + items
                }
                hasMore = items.size >= pageSize
            } catch (e: ApiException) {
                // 忽略，保留已有列表
            } finally {
                loadingMore = false
            }
        }
    }
}
