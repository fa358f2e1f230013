/*
 * Holds Compose state for a paged order board. refresh loads page 1 of 30 orders for the chosen
 * gameId, and loadMore appends the following pages; both pass results through sortList using the
 * current sort. Each refresh bumps generation, so a loadMore still in flight drops its result.
 * loadGames fetches the game list only while it is empty. refresh failures set error, while
 * loadMore failures set flash.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.BoardOrder
import com.jalralio.esports.core.net.BoardReq
import com.jalralio.esports.core.net.GameRef
import com.jalralio.esports.core.net.apiCall
import kotlinx.coroutines.launch

class BoardViewModel : ViewModel() {
    var orders by mutableStateOf<List<BoardOrder>>(emptyList()); private set
    var games by mutableStateOf<List<GameRef>>(emptyList()); private set
    var total by mutableStateOf(0); private set
    var page by mutableStateOf(1); private set
    var loading by mutableStateOf(true); private set
    var loadingMore by mutableStateOf(false); private set
    var error by mutableStateOf<String?>(null); private set
    var gameId by mutableStateOf<Int?>(null)
    var sort by mutableStateOf(BoardSort.New)
    var flash by mutableStateOf<String?>(null)
    /**
     * loadMore captures this before its request and ignores the response if a refresh changed it
     * meanwhile.
     */
    private var generation = 0
    /** 还有未加载的订单。 */
    val hasMore: Boolean get() = orders.size < total

    fun loadGames() {
        if (games.isNotEmpty()) return
        viewModelScope.launch {
            try {
                val resp = apiCall { ApiClient.service.games() }
                games = parseGameRefs(resp?.toString())
            } catch (_: ApiException) { /* 头部不可用不阻断 */ }
        }
    }

    fun refresh() {
        page = 1; loading = true; error = null; generation++
        viewModelScope.launch {
            try {
                val res = apiCall { ApiClient.service.board(BoardReq(1, 30, gameId)) }
                orders = sortList(res?.list ?: emptyList())
                total = res?.total ?: 0
            } catch (e: ApiException) { error = e.message } finally { loading = false }
        }
    }

    fun loadMore() {
        // Blocks overlapping page loads and stops once orders reach total; after a failed refresh,
        // total is 0, so nothing more loads.
        if (loadingMore || orders.size >= total) return
        loadingMore = true
        val next = page + 1
        val gen = generation
        viewModelScope.launch {
            try {
                val res = apiCall { ApiClient.service.board(BoardReq(next, 30, gameId)) }
                if (gen != generation) return@launch
                val list = res?.list ?: emptyList()
                // page advances only when items arrive, so an empty page leaves page unchanged and
                // the next call asks for the same number.
                if (list.isNotEmpty()) { page = next; orders = sortList(orders + list) }
                total = res?.total ?: total
            } catch (e: ApiException) { flash = e.message } finally { loadingMore = false }
        }
    }

    private fun sortList(list: List<BoardOrder>): List<BoardOrder> = when (sort) {
        BoardSort.New -> list
        // Unparsable prices count as 0.0 and fall below every positive price.
        BoardSort.Price -> list.sortedByDescending { it.price_amount.toDoubleOrNull() ?: 0.0 }
        // Deadlines of 0 or less map to Int.MAX_VALUE and sort last, so hours 5, 0, 2 become 2, 5,
        // 0.
        BoardSort.Fast -> list.sortedBy { it.deadline_hours.let { h -> if (h <= 0) Int.MAX_VALUE else h } }
    }
}
