/*
 * Holds the paged recommended-club state for a Compose screen. load resets to page 1 and replaces
 * the list, while loadMore moves to the next page and appends to it. Both launch fetch in
 * viewModelScope, which updates list, total, personalized and hasMore, then clears both loading
 * flags.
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
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** 推荐俱乐部列表（分页加载）。 */
class RecommendClubsViewModel : ViewModel() {
    var list by mutableStateOf<List<JsonObject>>(emptyList())
        private set
    var total by mutableIntStateOf(0)
        private set
    /** 服务端声明本次是否已个性化。 */
    var personalized by mutableStateOf(false)
        private set
    var loading by mutableStateOf(true)
        private set
    var loadingMore by mutableStateOf(false)
        private set
    var hasMore by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    private var page = 1

    fun load() {
        page = 1
        error = null
        loading = true
        viewModelScope.launch { fetch(append = false) }
    }

    fun loadMore() {
        // Blocks overlapping requests; loading starts true, so this does nothing until the first
        // fetch finishes.
        if (!hasMore || loadingMore || loading) return
        loadingMore = true
        page++
        viewModelScope.launch { fetch(append = true) }
    }

    /** 拉取当前页；append 为 true 时追加到已有列表，失败时仅停止继续加载。 */
    private suspend fun fetch(append: Boolean) {
        try {
            val data = apiCall { ApiClient.service.recommendClubs(page, PAGE_SIZE) }
            val more = pageList(data)
            list = if (append) list + more else more
            // If total is not an integer, it falls back to the list size, which makes hasMore
            // false.
            total = data.str("total").toIntOrNull() ?: list.size
            personalized = data.bool("personalized")
            // With total 45, pages of 20, 20 and 5 bring the list to 45 and paging stops; an empty
            // page also stops it.
            hasMore = more.isNotEmpty() && list.size < total
        } catch (e: ApiException) {
            // A failure on the first page sets error, while a failure on a later page only stops
            // paging, and page stays advanced until load resets it.
            if (!append) {
                error = e.message
            } else {
                hasMore = false
            }
        } finally {
            loading = false
            loadingMore = false
        }
    }

    private companion object { const val PAGE_SIZE = 20 }
}
