/*
 * Backs the personal-centre screen: load starts separate coroutines in viewModelScope that fetch
 * profile and wallet, membership expiry, plan prices and subtitles, coupon and benefit-card
 * counts, club status and activity count, each writing into its own Compose state fields. The
 * blocks run independently, so an ApiException in one leaves only its own fields at their
 * defaults. logout ends the session and then hands control back through a callback.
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
import com.jalralio.esports.core.net.MeData
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.net.WalletData
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.int_
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

class MineViewModel : ViewModel() {
    var me by mutableStateOf<MeData?>(null); private set
    var wallet by mutableStateOf<WalletData?>(null); private set
    var error by mutableStateOf<String?>(null); private set

    // 会员到期时间文案：未开通显示"未开通"
    var acceptExpire by mutableStateOf("未开通"); private set
    var publishExpire by mutableStateOf("未开通"); private set
    // 会员套餐副标题：由套餐接口动态取（带兜底文案）
    var acceptSub by mutableStateOf("开通即送客服介入加急等10大权益"); private set
    var publishSub by mutableStateOf("开通即送客服介入加急等10大权益"); private set
    // 会员权益"最低 ¥X"：由套餐动态最低价（兜底 5）
    var minPrice by mutableStateOf("5"); private set
    var couponCount by mutableIntStateOf(0); private set
    var cardCount by mutableIntStateOf(0); private set

    // 俱乐部加入状态
    var clubJoined by mutableStateOf(false); private set
    var clubIsOwner by mutableStateOf(false); private set
    var clubName by mutableStateOf(""); private set

    // 个人中心「我参与的活动」数量
    var activityCount by mutableIntStateOf(-1); private set // -1=未加载，0/N=已加载

    /**
     * Calling load again starts a fresh set of coroutines without resetting any field, so earlier
     * values stay until a later request overwrites them.
     */
    fun load() {
        viewModelScope.launch {
            try {
                // The wallet is requested only after me succeeds; an ApiException from either call
                // sets error, and if me fails the wallet request is not made.
                me = apiCall { ApiClient.service.me() }
                wallet = apiCall { ApiClient.service.wallet() }
            } catch (e: ApiException) {
                error = e.message
            }
        }
        // 会员状态 → 到期时间；各自 try，某块失败不拖垮别的块
        viewModelScope.launch {
            try {
                val m = apiCall { ApiClient.service.myMemberships() }
                // Only a non-blank expire_text replaces the default, so a missing or empty field
                // keeps the not-opened text.
                obj(m, "accept")?.str("expire_text")?.takeIf { it.isNotBlank() }?.let { acceptExpire = it }
                obj(m, "publish")?.str("expire_text")?.takeIf { it.isNotBlank() }?.let { publishExpire = it }
            } catch (e: ApiException) { /* 忽略，保持「未开通」 */ }
        }
        // 套餐 → 最低价 + 两类会员副标题
        viewModelScope.launch {
            try {
                val b = apiCall { ApiClient.service.membershipPlans() }
                val list = list(b, "list").filterIsInstance<JsonObject>()
                if (list.isNotEmpty()) {
                    // Prices that do not parse as numbers are dropped; for example, prices "5.5"
                    // and "12" give a minimum of 5.5, which "%.0f" rounds to "6". If none parse,
                    // minPrice keeps 5.
                    list.mapNotNull { it.str("price").toDoubleOrNull() }.takeIf { it.isNotEmpty() }
                        ?.let { minPrice = "%.0f".format(it.min()) }
                    // Subtitles are read only when the plan list is non-empty, so an empty list
                    // leaves both fallback subtitles in place.
                    obj(b, "grouped")?.let { g ->
                        obj(g, "accept")?.str("subtitle")?.takeIf { it.isNotBlank() }?.let { acceptSub = it }
                        obj(g, "publish")?.str("subtitle")?.takeIf { it.isNotBlank() }?.let { publishSub = it }
                    }
                }
            } catch (e: ApiException) { /* 忽略，保持兜底 */ }
        }
        viewModelScope.launch {
            try {
                val c = apiCall { ApiClient.service.myCoupons(1, 1) }
                // The unused count wins when it is positive; for example, unused 0 with total 3
                // gives 3, while unused 2 gives 2.
                couponCount = int_(c, "unused").let { if (it > 0) it else int_(c, "total") }
            } catch (e: ApiException) { /* 忽略，保持 0 */ }
        }
        viewModelScope.launch {
            try {
                val b = apiCall { ApiClient.service.myBenefitCards(1, 1) }
                cardCount = int_(b, "total")
            } catch (e: ApiException) { /* 忽略，保持 0 */ }
        }
        // 俱乐部探测：先 clubMy（我是群主→俱乐部主），再 clubJoined（是否已加入）；任一命中即「已加入」
        viewModelScope.launch {
            try {
                val my = apiCall { ApiClient.service.clubMy() }
                if (my is JsonObject) { clubJoined = true; clubIsOwner = true; clubName = my.str("name") }
            } catch (e: ApiException) { /* 忽略 */ }
            // An owner already counts as joined, so the clubJoined request is skipped. When only
            // that second request matches, clubIsOwner stays false.
            if (clubJoined) return@launch
            try {
                val j = apiCall { ApiClient.service.clubJoined() }
                if (j is JsonObject) { clubJoined = true; clubName = j.str("name") }
            } catch (e: ApiException) { /* 未命中：保持未加入 */ }
        }
        // 我参与的活动：取列表条数
        viewModelScope.launch {
            // The count is the size of the list that pageList extracts from the response. A
            // failure resets it to -1, so the screen treats it as not loaded.
            try { activityCount = pageList(apiCall { ApiClient.service.activities() }).size }
            catch (e: ApiException) { activityCount = -1 } // 失败 → 恢复未加载
        }
    }

    fun logout(done: () -> Unit) {
        viewModelScope.launch {
            // An ApiException from the server logout is ignored, so the local token is still
            // cleared and done is called afterwards.
            try { apiCall { ApiClient.service.logout() } } catch (e: ApiException) {}
            TokenStore.clear(); done()
        }
    }
}
