/*
 * Loads one game's zone data and pricing limits and exposes them as Compose state for a screen to
 * observe. load(id) stores the id, fetches the zone, then parses the JSON into the game header,
 * option lists, plays and quotes, with loading cleared whether or not the request succeeds.
 * loadLimits reuses the id stored by load, so load should run first. Limits are replaced per
 * request and cleared on failure or through clearLimits.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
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
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

class GameZoneViewModel : ViewModel() {
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    var gameName by mutableStateOf(""); private set
    var gameIcon by mutableStateOf(""); private set
    var channels by mutableStateOf<List<ZoneOption>>(emptyList()); private set
    var devices by mutableStateOf<List<ZoneOption>>(emptyList()); private set
    var servers by mutableStateOf<List<ZoneOption>>(emptyList()); private set
    var plays by mutableStateOf<List<ZonePlay>>(emptyList()); private set
    var quotes by mutableStateOf<List<JsonObject>>(emptyList()); private set
    // 限额数据，由 loadLimits 加载
    var limits by mutableStateOf<JsonObject?>(null); private set
    var limitLoading by mutableStateOf(false); private set
    // 提示消息，外部可读写
    var flash by mutableStateOf<String?>(null)

    /**
     * Stays 0 until load runs, and loadLimits sends whatever value is here.
     */
    private var zoneGameId: Int = 0
    val orderGameId: Int get() = zoneGameId

    fun load(id: Int) {
        zoneGameId = id
        loading = true
        error = null
        viewModelScope.launch {
            try {
                // A response that is not a JSON object is raised as ApiException, so it ends up in
                // error like any other API failure.
                val d = apiCall { ApiClient.service.gameZone(id) } as? JsonObject
                    ?: throw ApiException(-1, "专区数据为空")
                val g = d.obj("game")
                gameName = g?.str("name").orEmpty().ifBlank { "游戏" }
                gameIcon = g?.str("icon_url").orEmpty()

                channels = zoneOptions(d, "channels")
                devices = zoneOptions(d, "devices")
                servers = zoneOptions(d, "servers")

                plays = d.list("plays").mapNotNull { item ->
                    val o = item as? JsonObject ?: return@mapNotNull null
                    val pt = o.str("component"); val st = o.str("service_type"); val w = o.str("widget")
                    // A play is dropped if component, service_type or widget is missing or blank.
                    // Its name falls back to service_type and its category to "其他".
                    if (pt.isNullOrBlank() || st.isNullOrBlank() || w.isNullOrBlank()) return@mapNotNull null
                    ZonePlay(
                        o.str("category").orEmpty().ifBlank { "其他" },
                        pt, o.str("name").orEmpty().ifBlank { st },
                        w, st, o.obj("rule"),
                        o.list("options").mapNotNull { it as? JsonObject }
                    )
                }
                quotes = d.list("quotes").mapNotNull { it as? JsonObject }
            } catch (e: ApiException) {
                error = e.message
            } finally {
                loading = false
            }
        }
    }

    // 只保留 id 大于 0 且 value 非空的选项
    private fun zoneOptions(d: JsonObject, key: String): List<ZoneOption> = d.list(key).mapNotNull { item ->
        val o = item as? JsonObject ?: return@mapNotNull null
        val name = o.str("value")
        val oid = o.intFromObject("id")
        // For example, {id: 3, value: "PC"} becomes ZoneOption(3, "PC"), while an entry with id 0
        // or a blank value is skipped.
        if (oid > 0 && !name.isNullOrBlank()) ZoneOption(oid, name) else null
    }

    /**
     * 按当前所选维度获取限额；serviceType 为空时不请求。
     */
    fun loadLimits(
        serviceType: String,
        qty: Double?,
        hours: Int?,
        rounds: Int?,
        insuranceSlots: Int?,
        from: String?,
        to: String?,
        option: String?,
    ) {
        // A blank serviceType leaves both limits and limitLoading unchanged.
        if (serviceType.isBlank()) return
        limitLoading = true
        viewModelScope.launch {
            try {
                // A response that is not a JSON object sets limits to null through the as? cast.
                limits = apiCall {
                    ApiClient.service.pricingLimits(
                        zoneGameId, serviceType, hours, rounds, qty, insuranceSlots, from, to, option
                    )
                } as? JsonObject
            } catch (e: Exception) {
                limits = null   // 请求失败时清空限额
            } finally {
                limitLoading = false
            }
        }
    }

    /**
     * This does not stop a request in flight, which may set limits again when it finishes.
     */
    fun clearLimits() { limits = null }
}
