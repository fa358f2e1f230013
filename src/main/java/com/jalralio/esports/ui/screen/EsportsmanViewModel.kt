/*
 * Holds the Compose-observable state for one esportsman detail screen and fills it from ApiClient
 * calls run in viewModelScope. load starts two independent coroutines: the detail request drives
 * loading, error, data and following, while the reviews request only fills reviews. toggleFollow
 * and openDm report failures through flash, and busy makes toggleFollow ignore taps while a follow
 * request is running.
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
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str

import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * 电竞搭子详情 ViewModel。详情与评价分页分别拉取；详情失败显示 error。
 */
class EsportsmanViewModel : ViewModel() {

    /**
     * Starts true, so the screen shows progress before load is first called.
     */
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set

    var data by mutableStateOf<JsonObject?>(null); private set
    var reviews by mutableStateOf<List<JsonObject>>(emptyList()); private set

    /** 当前登录用户是否已关注该搭子（后端返回 is_followed；关注后下单可指定） */
    var following by mutableStateOf(false); private set
    /** 关注/会话操作的吐司提示 */
    var flash by mutableStateOf<String?>(null)
    var busy by mutableStateOf(false); private set

    fun load(id: Int) {
        loading = true; error = null
        viewModelScope.launch {
            try {
                val d = apiCall { ApiClient.service.esportsmanDetail(id) }
                data = d as? JsonObject
                // A missing or non-boolean is_followed counts as not followed.
                following = (d as? JsonObject)?.bool("is_followed") ?: false
            } catch (e: ApiException) { error = e.message } finally { loading = false }
        }
        viewModelScope.launch {
            // Review failures are swallowed, so the detail still shows and reviews keeps its
            // previous list, which is empty on first load.
            try { reviews = pageList(apiCall { ApiClient.service.esportsmanReviews(id) }) } catch (e: ApiException) {}
        }
    }

    /** 与该搭子开单聊（会话 type=dm）→ 返回 conv_no，失败弹吐司 */
    suspend fun openDm(userId: Int): String? = try {
        // A null result means the call failed or the response had no conv_no.
        val r = apiCall { ApiClient.service.imOpen(buildJsonObject { put("type", JsonPrimitive("dm")); put("biz_id", JsonPrimitive(userId)) }) }
        (r as? JsonObject)?.str("conv_no")
    } catch (e: ApiException) { flash = e.message; null }

    /** 关注/取关该搭子；成功后翻转关注状态，下单模板里即可指定 TA */
    fun toggleFollow(id: Int) {
        // A second tap while a request runs returns at once, so following flips once per completed
        // request.
        if (busy) return; busy = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.followUser(id) }
                // The same followUser call is used to follow and unfollow, so the local flag is
                // inverted instead of being read back from the response.
                following = !following
                flash = if (following) "已关注，下单时可指定 TA" else "已取消关注"
            } catch (e: ApiException) { flash = e.message } finally { busy = false }
        }
    }
}
