/*
 * Runs keyword searches for runners or orders through the API and exposes the query, results,
 * loading flag, error and history as Compose state. search trims the keyword, records it in a
 * history of up to ten entries kept in SharedPreferences, then starts a coroutine that fills one
 * result list and empties the other. A sequence counter lets only the most recently started search
 * write results, error or loading. switchTab and searchWith feed into search, and history stays
 * empty until loadHistory or a search reads the stored value.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** 接手/订单搜索 ViewModel，并维护搜索历史。 */
class SearchViewModel : ViewModel() {

    var keyword by mutableStateOf("")
    var tab by mutableIntStateOf(0) // 0=接手，其他=订单
        private set
    var loading by mutableStateOf(false)
        private set
    var searched by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var runners by mutableStateOf<List<RunnerHit>>(emptyList())
        private set
    var orders by mutableStateOf<List<OrderHit>>(emptyList())
        private set
    var history by mutableStateOf<List<String>>(emptyList())
        private set

    /**
     * Each non-blank search increments this and captures the new value; for example, if searches 1
     * and 2 overlap, search 1's response sees 1 != 2 and is dropped.
     */
    private var searchSeq = 0

    fun updateKeyword(v: String) { keyword = v }

    fun loadHistory(context: Context) { history = readHistory(context) }

    fun clearHistory(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(HISTORY_KEY).apply()
        history = emptyList()
    }

    fun switchTab(context: Context, t: Int) {
        // Re-selecting the active tab returns early, so it sends no duplicate request.
        if (tab == t) return
        tab = t
        if (keyword.isNotBlank()) search(context)
    }

    fun searchWith(context: Context, word: String) {
        keyword = word
        search(context)
    }

    fun search(context: Context) {
        val kw = keyword.trim()
        error = null
        // A blank keyword clears the error and searched flag but leaves earlier result lists in
        // place, and nothing is sent or added to history.
        if (kw.isEmpty()) {
            searched = false
            return
        }
        addHistory(context, kw)
        loading = true
        searched = true
        val seq = ++searchSeq
        viewModelScope.launch {
            try {
                if (tab == 0) {
                    val data = apiCall { ApiClient.service.searchRunners(kw, 1, 20) }
                    // Checked after the suspending call, so a slower, older response never
                    // overwrites newer results.
                    if (seq != searchSeq) return@launch
                    runners = pageList(data).map { parseRunner(it) }
                    // Emptying the other list leaves only the active tab's results populated.
                    orders = emptyList()
                } else {
                    val data = apiCall { ApiClient.service.searchOrders(kw, 1, 20) }
                    if (seq != searchSeq) return@launch
                    orders = pageList(data).map { parseOrder(it) }
                    runners = emptyList()
                }
            } catch (e: ApiException) {
                // Only ApiException is turned into an error message here.
                if (seq == searchSeq) error = e.message
            } finally {
                // An older search finishing late does not clear the spinner of a newer one still
                // running.
                if (seq == searchSeq) loading = false
            }
        }
    }

    private fun addHistory(context: Context, kw: String) {
        val cur = readHistory(context).toMutableList()
        // Removing before inserting at the front moves a repeated keyword to the top instead of
        // duplicating it; [a, b, c] plus b becomes [b, a, c].
        cur.remove(kw)
        cur.add(0, kw)
        val list = cur.take(10)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(HISTORY_KEY, list.joinToString("\n")).apply()
        history = list
    }

    private fun readHistory(context: Context): List<String> {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(HISTORY_KEY, "") ?: ""
        // A missing key reads as an empty string, and the blank filter turns it into an empty
        // list.
        return raw.split("\n").filter { it.isNotBlank() }.take(10)
    }

    private fun parseRunner(o: JsonObject) = RunnerHit(
        id = intFromObject(o, "id", "user_id"),
        nickname = str(o, "nickname"),
        avatar = str(o, "avatar"),
        creditScore = intFromObject(o, "credit_score"),
        games = namesOf(o, "game_names", "games", "skills"),
        finishedCount = intFromObject(o, "finished_count", "order_count"),
        intro = str(o, "intro"),
    )

    private fun parseOrder(o: JsonObject) = OrderHit(
        id = intFromObject(o, "id"),
        orderNo = str(o, "order_no"),
        requirement = str(o, "requirement"),
        price = str(o, "price_amount"),
        serviceType = intFromObject(o, "service_type"),
        gameName = str(o, "game_name").ifBlank { obj(o, "game")?.let { str(it, "name") }.orEmpty() },
        createdAt = str(o, "created_at"),
    )

    /** 技能/游戏字段兼容：字符串数组或 {name} 对象数组，拼成「A / B」。 */
    private fun namesOf(o: JsonObject, vararg keys: String): String =
        list(o, *keys).mapNotNull {
            // Primitive entries contribute their content and objects their name; other elements
            // are skipped, and blank names are removed before joining.
            when (it) {
                is JsonPrimitive -> it.content
                is JsonObject -> str(it, "name")
                else -> null
            }
        }.filter { it.isNotBlank() }.joinToString(" / ")

    companion object {
        // The same file and key are shared by readHistory, addHistory and clearHistory.
        private const val PREFS = "luyi_search"
        private const val HISTORY_KEY = "luyi_search_history"
    }
}
