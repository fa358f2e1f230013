/*
 * Holds Compose-observable wallet screen state and fills it from the API: load fetches the wallet
 * and the first page of ten flow records, and loadMore appends later pages. Both run in
 * viewModelScope. loadMore returns at once while loading or loadingMore is set or hasMore is
 * false, so load must finish first. Only load reports errors.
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
import com.jalralio.esports.core.net.WalletData
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.int_
import com.jalralio.esports.core.net.pageList
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

class WalletViewModel : ViewModel() {
    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var wallet by mutableStateOf<WalletData?>(null)
        private set
    var flows by mutableStateOf<List<JsonObject>>(emptyList())
        private set

    var page by mutableIntStateOf(1)
        private set
    var total by mutableIntStateOf(0)
        private set
    var loadingMore by mutableStateOf(false)
        private set
    var hasMore by mutableStateOf(true)
        private set

    fun load() {
        loading = true
        error = null
        viewModelScope.launch {
            try {
                wallet = apiCall { ApiClient.service.wallet() }
                val flowResponse = apiCall { ApiClient.service.walletFlows(page = 1, pageSize = 10) }
                val list = flowResponse.pageList()
                flows = list
                total = flowResponse.int_("total")
                page = 1
                // For example, 10 records out of a total of 25 leaves hasMore true.
                hasMore = flows.size < total
            } catch (e: ApiException) {
                error = e.message
            } finally {
                loading = false
            }
        }
    }

    fun loadMore() {
        // loading starts true, so this guard also blocks paging before the first load completes.
        if (loadingMore || loading || !hasMore) return
        loadingMore = true
        // page advances only when a page returns records, so a failed or empty request is retried
        // with the same page number.
        val nextPage = page + 1
        viewModelScope.launch {
            try {
                val more = apiCall { ApiClient.service.walletFlows(page = nextPage, pageSize = 10) }
                val moreList = more.pageList()
                if (moreList.isNotEmpty()) {
                    flows = flows + moreList
                    page = nextPage
                }
                val more_total = more.int_("total")
                // A total of zero or less keeps the earlier count.
                if (more_total > 0) total = more_total
                // With a total of 25, paging stops once flows holds 25 items, or at the first
                // empty page.
                hasMore = moreList.isNotEmpty() && flows.size < total
            } catch (e: ApiException) {
                // A failed page load keeps the list as it is.
            } finally {
                loadingMore = false
            }
        }
    }
}
