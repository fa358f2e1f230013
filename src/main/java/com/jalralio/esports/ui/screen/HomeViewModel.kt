/*
 * Holds the home screen's Compose-observable state and fills it from network calls. load() starts
 * concurrent child coroutines in viewModelScope for banners, games, activities, profile plus
 * wallet, quick-sort games and recommendations, then joins them before clearing loading. Most
 * modules catch ApiException themselves, so a failed call leaves that module's earlier value in
 * place. Hot-order data is fetched separately by loadHot, which switchOrderTab starts only when
 * tab 1 is chosen and nothing is loaded or loading.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ActivityRef
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.GameRef
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.intFromElement
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * 首页：轮播 / 游戏 / 活动等模块从接口取数据；接口失败时保留原值。
 */
class HomeViewModel : ViewModel() {
    var banners by mutableStateOf<List<HomeBanner>>(emptyList()); private set
    var games by mutableStateOf<List<GameRef>>(emptyList()); private set
    var activities by mutableStateOf<List<ActivityRef>>(emptyList()); private set

    /** 推荐模块 Tab，独立于定制排序 Tab */
    var recTab by mutableIntStateOf(0); private set
    /** 俱乐部推荐数据 */
    var recClubs by mutableStateOf<List<JsonObject>>(emptyList()); private set
    /** 陪玩者推荐数据 */
    var recRunners by mutableStateOf<List<JsonObject>>(emptyList()); private set
    /** 推荐模块是否带个性化标识（任一接口返回 personalized=true 即为 true） */
    var recPersonalized by mutableStateOf(false); private set
    /**
     * Starts true and becomes false only at the end of loadRecommend, after both recommendation
     * requests finish.
     */
    var recLoading by mutableStateOf(true); private set

    /** 定制排序 Tab（1=热门下单） */
    var orderTab by mutableIntStateOf(0); private set
    /** 定制排序 Tab 的快排游戏列表 */
    var quickGames by mutableStateOf<List<QuickGame>>(emptyList()); private set
    /** 快排返回的个性化标识 / 规则文案 */
    var quickPersonalized by mutableStateOf(false); private set
    var quickPolicy by mutableStateOf(""); private set
    /** 热门下单 Tab：下单排行 + 服务类型占比 + 窗口天数 */
    var hotGames by mutableStateOf<List<HotGame>>(emptyList()); private set
    var hotServiceTypes by mutableStateOf<List<HotServiceType>>(emptyList()); private set
    /**
     * Its starting value of 30 is also the fallback in loadHot when window_days is missing or not
     * positive.
     */
    var hotWindowDays by mutableIntStateOf(30); private set
    var hotLoading by mutableStateOf(false); private set
    var hotLoaded by mutableStateOf(false); private set
    fun switchRecTab(i: Int) { recTab = i }

    /** 切定制排序 Tab：切到热门下单且未加载过才触发 */
    fun switchOrderTab(i: Int) {
        orderTab = i
        // hotLoaded is set even after a failed request, so a failed hot load is not retried from
        // here.
        if (i == 1 && !hotLoaded && !hotLoading) loadHot()
    }

    var loading by mutableStateOf(true); private set
    var nickname by mutableStateOf("")
    /**
     * The dash placeholder remains until a wallet response with a balance arrives, and it returns
     * when the response or its balance is null.
     */
    var balance by mutableStateOf("—")

    fun load() {
        loading = true
        // Reset here because a second load() call runs loadRecommend again, which clears it when
        // it finishes.
        recLoading = true
        viewModelScope.launch {
            // 各模块并发加载，接口失败（ApiException）只影响自身模块
            listOf(
                launch { banners = fetchHomeBanners() },
                launch {
                    try { games = parseGames(apiCall { ApiClient.service.games() }?.toString()) } catch (_: ApiException) {}
                },
                launch {
                    try { activities = parseActivities(apiCall { ApiClient.service.activities() }?.toString()) } catch (_: ApiException) {}
                },
                launch {
                    try {
                        // The wallet is requested only after me() returns; if me() throws,
                        // nickname and balance both keep their previous values.
                        val me = apiCall { ApiClient.service.me() }
                        nickname = me?.nickname ?: ""
                        val w = apiCall { ApiClient.service.wallet() }
                        balance = w?.balance ?: "—"
                    } catch (_: ApiException) {}
                },
                launch { loadQuickGames() },
                launch { loadRecommend() },
            ).joinAll()
            // joinAll means this runs only after every module's coroutine has finished, whether it
            // succeeded or caught an error.
            loading = false
        }
    }

    /**
     * 定制排序 Tab 的快排游戏：policy / personalized 缺失时取默认值。
     */
    private suspend fun loadQuickGames() {
        try {
            val data = apiCall { ApiClient.service.homeQuickGames() }
            quickPolicy = data?.let { str(it, "policy") } ?: ""
            // A null response makes this false rather than leaving the old value.
            quickPersonalized = data != null && bool(data, "personalized")
            // Entries of "games" that are not JSON objects are dropped by filterIsInstance before
            // mapping.
            quickGames = data?.let { list(it, "games") }.orEmpty()
                .filterIsInstance<JsonObject>()
                .map { QuickGame(intFromObject(it, "id"), str(it, "name"), str(it, "icon"), bool(it, "is_hot"), str(it, "reason")) }
        } catch (_: ApiException) {}
    }

    /** 热门下单数据，切到该 Tab 时懒加载 */
    fun loadHot() {
        // Set before launching, so a repeated switchOrderTab before the request finishes sees it
        // and does not start another load.
        hotLoading = true
        viewModelScope.launch {
            try {
                val data = apiCall { ApiClient.service.homeHot() }
                // window_days 缺失或非正时兜底 30
                hotWindowDays = data?.let { intFromElement(it, "window_days") }?.takeIf { it > 0 } ?: 30
                hotGames = data?.let { list(it, "games") }.orEmpty()
                    .filterIsInstance<JsonObject>()
                    .map { HotGame(intFromObject(it, "id"), str(it, "name"), str(it, "icon"), intFromObject(it, "order_count"), intFromObject(it, "rank"), intFromObject(it, "heat")) }
                hotServiceTypes = data?.let { list(it, "service_types") }.orEmpty()
                    .filterIsInstance<JsonObject>()
                    .map { HotServiceType(str(it, "label"), intFromObject(it, "percent")) }
            } catch (_: ApiException) {}
            // Both flags are set after the try block, so they are updated whether the request
            // succeeded or threw ApiException.
            hotLoading = false
            hotLoaded = true
        }
    }

    /**
     * 俱乐部 + 陪玩者推荐先后请求：各自独立 try/catch，单个失败只影响该 Tab 数据，
     * 不拖垮整模块；personalized=任一个性化即整模块标"个性化"。
     */
    private suspend fun loadRecommend() {
        // Gathers the personalized flag across both requests: if clubs reports true and runners
        // then fails, the module is still marked personalized.
        var anyPersonalized = false
        try {
            val data = apiCall { ApiClient.service.recommendClubs(page = 1, pageSize = 6) }
            recClubs = pageList(data)
            anyPersonalized = anyPersonalized || bool(data, "personalized")
        } catch (_: ApiException) {}
        try {
            val data = apiCall { ApiClient.service.recommendRunners(page = 1, pageSize = 6) }
            recRunners = pageList(data)
            anyPersonalized = anyPersonalized || bool(data, "personalized")
        } catch (_: ApiException) {}
        // Assigned once, after both requests, so the flag never reflects only one of them while
        // the other is pending.
        recPersonalized = anyPersonalized
        recLoading = false
    }
}
