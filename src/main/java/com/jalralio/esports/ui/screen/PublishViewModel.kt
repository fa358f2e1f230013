/*
 * Drives an order-publishing form: it loads the game list, then for the chosen game loads servers,
 * ranks and service types, and holds every form field as Compose state. The form runs in one of
 * two modes. If the game returns service types, choices go through serviceTypeId and pricingMode
 * and a debounced price estimate. If it returns none, choices go through a segmented index into
 * PUBLISH_SERVICE_TYPES. Runner lists are fetched per tab, and a sequence counter drops stale
 * responses. goNext validates the active mode, builds a PublishDraft, stores it in OrderDraft.data
 * and then calls the caller's callback.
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
import com.jalralio.esports.core.net.GameRef
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.num
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

class PublishViewModel : ViewModel() {

    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    /**
     * Left publicly writable; each validation or availability problem in this class writes a
     * message here instead of throwing.
     */
    var flash by mutableStateOf<String?>(null)

    var games by mutableStateOf<List<GameRef>>(emptyList()); private set
    var game by mutableStateOf<GameRef?>(null); private set
    var servers by mutableStateOf<List<PublishServer>>(emptyList()); private set
    var ranks by mutableStateOf<List<PublishRank>>(emptyList()); private set
    var serviceTypes by mutableStateOf<List<ServiceTypeOption>>(emptyList()); private set

    // order form
    var serverId by mutableIntStateOf(0)
    var customMode by mutableStateOf(false)
    var serviceType by mutableIntStateOf(0)   // fallback segmented index into PUBLISH_SERVICE_TYPES
    var serviceTypeId by mutableIntStateOf(0) // dynamic selected service-type id
    var pricingMode by mutableStateOf("")     // e.g. rank / hour / round / unit
    var unitLabel by mutableStateOf("")
    var qtyText by mutableStateOf("")
    var rankFrom by mutableStateOf("")
    var rankTo by mutableStateOf("")
    /**
     * Numeric rank values; goNext requires rankToValue to be strictly greater, so from 3 to 5
     * passes while 5 to 5 is rejected.
     */
    var rankFromValue by mutableIntStateOf(0)
    var rankToValue by mutableIntStateOf(0)
    /**
     * Used only by the fallback segment at index 1; in dynamic "hour" mode the duration comes from
     * qtyText instead.
     */
    var hours by mutableIntStateOf(0)
    var note by mutableStateOf("")

    /**
     * The "designated" and "live" codes are kept in step with designated and livePlatform by
     * pickRunner, clearRunner, pickLive and clearLive.
     */
    var vaSelected by mutableStateOf<Set<String>>(emptySet())
    var designated by mutableStateOf<PublishRunner?>(null)
    var livePlatform by mutableStateOf("")

    // price estimate
    var estPrice by mutableStateOf(""); private set
    var estFloor by mutableStateOf(""); private set
    var estCeil by mutableStateOf(""); private set
    var estLoading by mutableStateOf(false); private set
    /**
     * Cancelled before every new estimate is scheduled, so only the newest input reaches
     * runEstimate.
     */
    private var estJob: Job? = null
    /**
     * Used only by selectGame; load() calls applyGame directly inside its own coroutine.
     */
    private var gameJob: Job? = null
    /**
     * Raised on every runner request and on switching to the search tab; a response is applied
     * only if its captured value still equals this.
     */
    private var runnerSeq = 0

    // runner picker
    var runnerTab by mutableStateOf("search")
    var runnerKeyword by mutableStateOf("")
    var runnerList by mutableStateOf<List<PublishRunner>>(emptyList())
    var runnerLoading by mutableStateOf(false)

    /**
     * Fetches games, picks the requested game or the first one, applies it, then maps initialType
     * 0 to "rank", 1 to "hour" and 2 or 3 to "unit". For example, initialType 2 with dynamic types
     * selects the first option whose pricingMode is "unit". If no option matches, the selection
     * stays empty.
     */
    fun load(initialGameId: Int, runnerId: Int = 0, initialType: Int = -1) {
        loading = true
        error = null
        viewModelScope.launch {
            try {
                val raw = apiCall { ApiClient.service.games() }
                val parsedGames = raw.pageList().mapNotNull { o ->
                    val id = o.intFromObject("id")
                    // Entries whose id is not positive are dropped here, so they never appear in
                    // games.
                    if (id <= 0) null else GameRef(id, o.str("name"), o.str("icon"), o.bool("is_hot"), o.bool("has_rank"))
                }
                games = parsedGames
                val initial = if (initialGameId > 0) {
                    parsedGames.firstOrNull { it.id == initialGameId }
                } else {
                    parsedGames.firstOrNull()
                }
                // A requested id that matches no game sets an error instead of falling back to the
                // first game; the finally block still clears loading.
                if (initial == null) {
                    error = "暂无可用游戏"
                    return@launch
                }
                applyGame(initial)
                if (serviceTypes.isNotEmpty()) {
                    // The default -1, or any value outside 0..3, leaves the reset selection from
                    // applyGame untouched.
                    if (initialType in 0..3) {
                        val mode = when (initialType) {
                            0 -> "rank"; 1 -> "hour"; else -> "unit"
                        }
                        serviceTypes.firstOrNull { it.pricingMode == mode }?.let { applyServiceType(it) }
                    }
                } else if (initialType in 0..3 && (initialType != 0 || initial.hasRank)) {
                    serviceType = initialType
                }
                // The runner loads in a separate coroutine, so loading turns false before it
                // arrives.
                if (runnerId > 0) loadDesignated(runnerId)
            } catch (e: ApiException) {
                error = e.message
            } finally {
                loading = false
            }
        }
    }

    fun selectGame(id: Int) {
        // Reselecting the current game, or an id not in games, does nothing and keeps the form as
        // it is.
        if (game?.id == id) return
        val target = games.firstOrNull { it.id == id } ?: return
        // Cancelling the previous load keeps a slower earlier game from overwriting servers, ranks
        // and types after a later choice.
        gameJob?.cancel()
        gameJob = viewModelScope.launch { applyGame(target) }
    }

    /**
     * The three requests run one after another, and each failure becomes an empty list on its own.
     * Empty serviceTypes is what switches the form into fallback mode.
     */
    private suspend fun applyGame(g: GameRef) {
        game = g
        serverId = 0
        servers = try {
            apiCall { ApiClient.service.servers(g.id) }.pageList().mapNotNull { o ->
                val id = o.intFromObject("id")
                if (id <= 0) null else PublishServer(id, o.str("server_name", "name"), o.str("region"))
            }
        } catch (e: ApiException) {
            emptyList()
        }
        ranks = try {
            apiCall { ApiClient.service.ranks(g.id) }.list("ranks").mapNotNull { e ->
                val o = e as? JsonObject ?: return@mapNotNull null
                val id = o.intFromObject("id")
                if (id <= 0) null else PublishRank(id, o.str("name"), o.intFromObject("rank_value"))
            }
        } catch (e: ApiException) {
            emptyList()
        }
        serviceTypes = try {
            apiCall { ApiClient.service.gameServiceTypes(g.id) }.pageList().mapNotNull { o ->
                val id = o.intFromObject("id")
                // Options with a non-positive id are dropped here, and those with blank names are
                // filtered out after mapping.
                if (id <= 0) null else ServiceTypeOption(
                    id, o.str("name"), o.str("pricing_mode"), o.str("unit_label"),
                    o.str("min_price"), o.str("max_price")
                )
            }.filter { it.name.isNotBlank() }
        } catch (e: ApiException) {
            emptyList()
        }
        // Clears the previous game's selected type id, quantity and estimate, which would not
        // match this game's options.
        resetDynamicSelection()
        rankFrom = ""; rankTo = ""; rankFromValue = 0; rankToValue = 0
        // The fallback index itself is kept; the user is only warned that segment 0 (rank) is
        // unusable for this game.
        if (serviceTypes.isEmpty() && !g.hasRank && serviceType == 0) {
            flash = "该游戏无排位玩法，请选择其他服务类型"
        }
    }

    private fun resetDynamicSelection() {
        serviceTypeId = 0; pricingMode = ""; unitLabel = ""; qtyText = ""
        clearEstimate()
    }

    /**
     * Cancels any pending estimate before blanking the figures, so a late result cannot refill
     * them.
     */
    private fun clearEstimate() {
        estJob?.cancel()
        estJob = null
        resetEstimateValues()
    }

    /**
     * Leaves estJob alone, so runEstimate, which runs inside estJob, can clear the figures without
     * cancelling its own coroutine.
     */
    private fun resetEstimateValues() {
        estPrice = ""; estFloor = ""; estCeil = ""; estLoading = false
    }

    fun loadDesignated(runnerId: Int) {
        viewModelScope.launch { loadDesignatedRunner(runnerId, this@PublishViewModel) }
    }

    // fallback segmented type selection, used when the game has no dynamic service types
    fun pickType(index: Int) {
        // Segment 0 is the rank service; it is refused only when a game is selected and lacks
        // ranks.
        if (index == 0 && game != null && !game!!.hasRank) {
            flash = "该游戏无排位玩法，请选择其他服务类型"
            return
        }
        serviceType = index
        // Leaving a segment clears the inputs that only that segment uses: ranks for 0 and hours
        // for 1.
        if (index != 0) { rankFrom = ""; rankTo = ""; rankFromValue = 0; rankToValue = 0 }
        if (index != 1) hours = 0
    }

    // ── dynamic service-type selection ──
    val hasDynamicTypes get() = serviceTypes.isNotEmpty()
    /**
     * In dynamic mode this shows the name of the selected id, or a prompt while none matches; in
     * fallback mode it shows the segment label, or the catch-all label when the index is out of
     * range.
     */
    val selectedTypeName: String
        get() = if (serviceTypes.isNotEmpty()) {
            serviceTypes.firstOrNull { it.id == serviceTypeId }?.name ?: "请选择服务类型"
        } else {
            PUBLISH_SERVICE_TYPES.getOrElse(serviceType) { "其他" }
        }

    fun pickServiceType(opt: ServiceTypeOption) {
        if (opt.pricingMode == "rank" && game != null && !game!!.hasRank) {
            flash = "该游戏无排位玩法，请选择其他服务类型"; return
        }
        applyServiceType(opt)
    }

    /**
     * Every quantity and rank input is cleared. The estimate that is then scheduled finds nothing
     * ready and just blanks the figures.
     */
    private fun applyServiceType(opt: ServiceTypeOption) {
        serviceTypeId = opt.id
        pricingMode = opt.pricingMode
        unitLabel = opt.unitLabel
        qtyText = ""; rankFrom = ""; rankTo = ""; rankFromValue = 0; rankToValue = 0; hours = 0
        clearEstimate()
        scheduleEstimate()
    }

    fun setQty(v: String) { qtyText = v; scheduleEstimate() }

    fun pickRank(from: Boolean, r: PublishRank) {
        if (from) { rankFrom = r.name; rankFromValue = r.value } else { rankTo = r.name; rankToValue = r.value }
        scheduleEstimate()
    }

    /**
     * Does nothing in fallback mode. Each call restarts the 350 ms wait, so typing "12" quickly
     * produces one request rather than two.
     */
    private fun scheduleEstimate() {
        if (serviceTypes.isEmpty()) return
        estJob?.cancel()
        estJob = viewModelScope.launch {
            delay(350)
            runEstimate()
        }
    }

    /**
     * Readiness depends on pricingMode: "rank" needs both rank names, and every other mode needs a
     * quantity above zero, so "abc" or "" (parsed as 0) only clears the figures.
     */
    private suspend fun runEstimate() {
        val g = game ?: return
        if (serviceTypeId <= 0) {
            resetEstimateValues(); return
        }
        val mode = pricingMode
        val from = rankFrom.trim()
        val to = rankTo.trim()
        val qty = qtyText.toDoubleOrNull() ?: 0.0
        val ready = when (mode) {
            "rank" -> from.isNotEmpty() && to.isNotEmpty()
            else -> qty > 0
        }
        if (!ready) { resetEstimateValues(); return }
        estLoading = true
        try {
            val p = apiCall { estimateOrder(g, mode, qty, from, to) }
            estPrice = p.str("price"); estFloor = p.str("floor_price"); estCeil = p.str("ceil_price")
        } catch (_: Exception) {
            // A failed estimate blanks the figures rather than leaving an older price on screen.
            resetEstimateValues()
        } finally {
            estLoading = false
        }
    }

    fun switchRunnerTab(index: Int) {
        runnerTab = when (index) { 0 -> "search"; 1 -> "recommend"; else -> "follow" }
        // Search does not fetch on entry. Raising runnerSeq drops any in-flight recommend or
        // follow response before the list is cleared.
        if (runnerTab == "search") { runnerSeq++; runnerList = emptyList(); runnerLoading = false } else loadRunners()
    }

    fun loadRunners() {
        val seq = ++runnerSeq
        runnerLoading = true
        viewModelScope.launch {
            try {
                val res = when (runnerTab) {
                    "search" -> {
                        val kw = runnerKeyword.trim()
                        // A blank keyword sends no request; the finally block still turns off
                        // runnerLoading when this request is current.
                        if (kw.isEmpty()) { if (seq == runnerSeq) runnerList = emptyList(); return@launch }
                        apiCall { ApiClient.service.searchRunners(kw) }
                    }
                    "recommend" -> apiCall { ApiClient.service.recommendRunners() }
                    else -> apiCall { ApiClient.service.myFollowing() }
                }
                // A newer request or tab switch has happened since this one started, so its result
                // is discarded.
                if (seq != runnerSeq) return@launch
                runnerList = res.pageList().mapNotNull { o ->
                    val id = o.intFromObject("user_id", "id")
                    if (id <= 0) null else PublishRunner(
                        id, o.str("nickname"), o.str("avatar"),
                        o.intFromObject("level"), o.bool("available"),
                        o.intFromObject("order_count"), o.num("rating_avg")
                    )
                }
            } catch (e: ApiException) {
                if (seq == runnerSeq) runnerList = emptyList()
            } finally {
                if (seq == runnerSeq) runnerLoading = false
            }
        }
    }

    fun toggleVa(code: String) {
        vaSelected = if (code in vaSelected) vaSelected - code else vaSelected + code
    }

    fun pickRunner(r: PublishRunner) {
        designated = r
        // Picking a runner also turns on the "designated" add-on so the two stay consistent.
        if ("designated" !in vaSelected) vaSelected = vaSelected + "designated"
    }

    fun clearRunner() {
        designated = null
        vaSelected = vaSelected - "designated"
    }

    fun pickLive(code: String) {
        livePlatform = code
        if ("live" !in vaSelected) vaSelected = vaSelected + "live"
    }

    fun clearLive() {
        livePlatform = ""
        vaSelected = vaSelected - "live"
    }

    /**
     * Three validation paths: custom or fallback mode, dynamic "rank" mode, and any other dynamic
     * mode. The first failed check sets flash and returns without calling onNext.
     */
    fun goNext(onNext: () -> Unit) {
        val g = game
        if (g == null || serverId <= 0) { flash = "请选择游戏与大区"; return }
        if (customMode || serviceTypes.isEmpty()) {
            if (customMode || serviceType != 0) {
                if (note.trim().isEmpty()) { flash = "请填写订单需求"; return }
                // The 1-24 hour check applies only to fallback segment 1; custom mode needs only a
                // note.
                if (!customMode && serviceType == 1 && (hours < 1 || hours > 24)) {
                    flash = "陪玩服务时间需在 1-24 小时之间"; return
                }
            } else {
                if (!g.hasRank) { flash = "该游戏无排位玩法，请选择其他服务类型"; return }
                if (rankFrom.trim().isEmpty() || rankTo.trim().isEmpty()) { flash = "请选择初始段位与目标段位"; return }
                // Equal values are rejected as well, since the target must be strictly higher.
                if (rankToValue <= rankFromValue) { flash = "目标段位必须高于初始段位"; return }
            }
        } else if (pricingMode == "rank") {
            if (!g.hasRank) { flash = "该游戏无排位玩法，请选择其他服务类型"; return }
            if (rankFrom.trim().isEmpty() || rankTo.trim().isEmpty()) { flash = "请选择初始段位与目标段位"; return }
            if (rankToValue <= rankFromValue) { flash = "目标段位必须高于初始段位"; return }
        } else {
            if (note.trim().isEmpty()) { flash = "请填写订单需求"; return }
            val qty = qtyText.toDoubleOrNull() ?: 0.0
            if (qty <= 0) { flash = "请输入有效的${qtyInputLabel(pricingMode, unitLabel)}"; return }
            // A value such as 0.5 or 24.5 fails here, while a fraction inside the range, such as
            // 2.5, passes.
            if (pricingMode == "hour" && (qty < 1 || qty > 24)) { flash = "服务时长需在 1-24 小时之间"; return }
        }
        val opt = serviceTypes.firstOrNull { it.id == serviceTypeId }
        // False when no option matches serviceTypeId; the draft then falls back to the segment
        // index even in dynamic mode.
        val withTypes = serviceTypes.isNotEmpty() && !customMode && opt != null

        val draft = PublishDraft(
            gameId = g.id,
            gameName = g.name,
            serverId = serverId,
            region = servers.firstOrNull { it.id == serverId }?.region ?: "",
            serverName = servers.firstOrNull { it.id == serverId }?.name ?: "",
            serviceType = when {
                customMode -> 4
                // Codes: custom gives 4, fallback gives index plus one (segment 1 gives 2), and
                // dynamic gives 1 for rank, 2 for hour or round and 3 otherwise.
                !withTypes -> serviceType + 1
                else -> when (pricingMode) { "rank" -> 1; "hour" -> 2; "round" -> 2; else -> 3 }
            },
            serviceTypeName = when {
                customMode -> "其他"
                !withTypes -> PUBLISH_SERVICE_TYPES.getOrElse(serviceType) { "其他" }
                else -> opt?.name ?: "其他"
            },
            rankFrom = rankFrom.trim(), rankTo = rankTo.trim(),
            rankFromValue = rankFromValue, rankToValue = rankToValue,
            hours = when {
                customMode -> 0
                // toInt truncates, so a quantity of 2.7 hours is stored as 2.
                withTypes && pricingMode == "hour" -> (qtyText.toDoubleOrNull() ?: 0.0).toInt()
                !withTypes && serviceType == 1 -> hours
                else -> 0
            },
            groupQuantity = 0,
            teamSize = 0,
            valueAdded = if (customMode) emptyList() else vaSelected.toList(),
            designatedEsportsmanId = designated?.userId ?: 0,
            designatedEsportsmanName = designated?.nickname ?: "",
            livePlatform = livePlatform,
            livePlatformName = LIVE_PLATFORMS.firstOrNull { it.code == livePlatform }?.name ?: "",
            note = note.trim(),
            customMode = customMode,
            serviceTypeId = if (withTypes && opt != null) opt.id else 0,
            pricingMode = if (withTypes) pricingMode else "",
            unitLabel = if (withTypes) unitLabel else "",
            qty = if (withTypes && pricingMode != "rank") (qtyText.toDoubleOrNull() ?: 0.0) else 0.0
        )
        // The draft is stored before onNext runs, so the next screen can read it from
        // OrderDraft.data.
        OrderDraft.data = draft
        onNext()
    }
}
