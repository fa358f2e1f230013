/*
 * Pages recommended runners from the API, twenty at a time, into Compose state for a screen. load
 * restarts at page one and replaces the list; loadMore appends the next page and is refused while
 * either load runs. Both run fetch in viewModelScope, which sets total, personalized and hasMore
 * and clears both loading flags in its finally block.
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
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class RecommendRunnersViewModel : ViewModel() {

    var list by mutableStateOf<List<JsonObject>>(emptyList())
        private set
    var total by mutableIntStateOf(0)
        private set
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
        viewModelScope.launch { fetch(false) }
    }

    fun loadMore() {
        // Without this guard a second request could move page past one not yet fetched.
        if (!hasMore || loadingMore || loading) return
        loadingMore = true
        page += 1
        viewModelScope.launch { fetch(true) }
    }

    private suspend fun fetch(append: Boolean) {
        try {
            val data: JsonElement = apiCall { ApiClient.service.recommendRunners(page, 20) }
            val items = data.pageList()
            list = if (append) list + items else items
            // A missing or non-numeric total falls back to the loaded count, so 20 items gives
            // total 20 and ends paging.
            total = data.str("total").toIntOrNull() ?: list.size
            personalized = data.bool("personalized")
            // Example: 40 loaded of total 45 keeps paging; 45 of 45, or an empty page, stops it.
            hasMore = !(items.isEmpty() || list.size >= total)
        } catch (e: ApiException) {
            // A failed first page is shown as an error; a failed next page just stops paging.
            if (!append) error = e.message else hasMore = false
        } finally {
            loading = false
            loadingMore = false
        }
    }

}
