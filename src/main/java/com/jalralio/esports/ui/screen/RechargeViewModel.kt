/*
 * Holds the Compose state for a recharge screen and drives it through three calls. load() fetches
 * the recharge rule, the wallet and the payment channels, and it should run before submit() so the
 * limits and the default channel are filled in. submit() checks the amount and the channel, then
 * sends the recharge. A response with neither a request number nor payment parameters counts as a
 * direct top-up and refreshes the wallet through markPaid(). Otherwise the request number and
 * parameters are kept for an external payment step. RechargeRepository turns a status lookup by
 * request number into a RechargeQuery instead of throwing.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.RechargeReq
import com.jalralio.esports.core.net.WalletData
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.money
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** 充值专用 VM：加载规则/可用充值方式，发起充值，第三方返回后核单刷新余额。 */
class RechargeViewModel : ViewModel() {
    /**
     * Starts as true, so the screen shows progress before load() has run.
     */
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set

    var minAmount by mutableStateOf("1.00"); private set
    var amountMax by mutableStateOf("5000.00"); private set
    var rateText by mutableStateOf(""); private set
    var tips by mutableStateOf(""); internal set
    var channels by mutableStateOf<List<PayChannel>>(emptyList()); private set
    var wallet by mutableStateOf<WalletData?>(null); private set

    var amount by mutableStateOf("")          // 充值金额（元）
    var channel by mutableStateOf("")         // 选中的支付方式
    var submitting by mutableStateOf(false); internal set

    var sheetOpen by mutableStateOf(false)

    // 第三方支付返回后待核单
    var requestNo by mutableStateOf<String?>(null); private set
    var payChannel by mutableStateOf(""); private set
    var payParams by mutableStateOf<JsonObject?>(null); private set
    var paid by mutableStateOf(false); private set
    /** 入账状态（核单轮询写入）：paid / processing / credited */
    var status by mutableStateOf("")
    val balance: String get() = wallet?.balance ?: "0.00"
    val repo = RechargeRepository

    var flash by mutableStateOf<String?>(null)

    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            try {
                val rule = apiCall { ApiClient.service.rechargeRule() }
                // Each limit is overwritten only by a non-blank value, while tips below is always
                // assigned.
                str(rule, "amount_min", "min_amount", "min").takeIf { it.isNotBlank() }?.let { minAmount = it }
                str(rule, "amount_max", "max_amount").takeIf { it.isNotBlank() }?.let { amountMax = it }
                str(rule, "rate", "gift_rate").takeIf { it.isNotBlank() }?.let { rateText = it }
                tips = str(rule, "tips")
            } catch (e: ApiException) { error = e.message }

            // A failed wallet request is swallowed, and any earlier wallet value is kept.
            runCatching { apiCall { ApiClient.service.wallet() } }.getOrNull()?.let { wallet = it }

            try {
                val arr = apiCall { ApiClient.service.payChannels() }
                // The channels may come back as a bare array or as an object that wraps the list
                // under one of three keys; any other shape gives no channels.
                val list = when (arr) {
                    is JsonArray -> arr.toList()
                    is JsonObject -> list(arr, "list", "channels", "data")
                    else -> emptyList()
                }
                channels = list.mapNotNull { it as? JsonObject }.mapNotNull { o ->
                    val code = str(o, "channel"); if (code.isBlank()) return@mapNotNull null
                    // A missing "enabled" key counts as enabled, so only an explicit false drops
                    // the channel.
                    if (o.containsKey("enabled") && !bool(o, "enabled")) return@mapNotNull null
                    PayChannel(code, str(o, "name", "title").ifBlank { code })
                }
                // An existing selection is kept; otherwise the first channel is chosen, or an
                // empty string if there are none.
                if (channel.isBlank()) channel = channels.firstOrNull()?.channel.orEmpty()
            } catch (e: ApiException) { if (error == null) error = e.message }

            loading = false
        }
    }

    /**
     * 发起充值。既无 request_no 也无支付参数时视为直充成功；否则记下单号与支付参数，
     * 标记待核单（之后调 [markPaid] 刷新余额）。
     */
    fun submit() {
        // Stops a second submission while a request is still in flight.
        if (submitting) return
        val a = amount.toDoubleOrNull()
        if (a == null || a <= 0) { flash = "\u8bf7\u8f93\u5165\u5145\u503c\u91d1\u989d"; return }
        // For example, an amount of "0.5" with minAmount "1.00" sets the minimum message. An
        // unparseable minimum becomes a floor of 0.0.
        if (a < (minAmount.toDoubleOrNull() ?: 0.0)) { flash = "\u5355\u6b21\u5145\u503c\u91d1\u989d\u4e0d\u80fd\u4f4e\u4e8e $minAmount \u5143"; return }
        // An unparseable maximum removes the upper limit.
        if (a > (amountMax.toDoubleOrNull() ?: Double.MAX_VALUE)) { flash = "\u5355\u6b21\u5145\u503c\u91d1\u989d\u4e0d\u80fd\u8d85\u8fc7 $amountMax \u5143"; return }
        if (channel.isBlank()) { flash = "\u8bf7\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f"; return }
        submitting = true
        viewModelScope.launch {
            try {
                val r = apiCall {
                    ApiClient.service.recharge(RechargeReq(money(a), channel, "app"))
                }
                // 提取 pay_params：可能是对象，也可能是 JSON 字符串
                val pp = payParamsOf(r)
                // Prefers the top-level request_no and falls back to the one inside the payment
                // parameters.
                val rn = str(r, "request_no").ifBlank { pp?.let { str(it, "request_no") } ?: "" }
                // With no request number and no payment parameters, nothing is left to pay, so the
                // recharge is treated as already credited.
                if (rn.isBlank() && pp == null) {
                    markPaid()   // 直充
                    flash = "\u5145\u503c\u6210\u529f"
                } else {
                    payChannel = channel
                    // A blank request number is stored as null.
                    requestNo = rn.ifBlank { null }
                    payParams = pp
                }
            } catch (e: ApiException) {
                flash = e.message
            } finally { submitting = false }
        }
    }

    /** 第三方返回后核单：刷新钱包。 */
    fun markPaid() {
        // paid is set at once, before the wallet refresh finishes.
        paid = true
        viewModelScope.launch {
            runCatching { apiCall { ApiClient.service.wallet() } }.getOrNull()?.let { wallet = it }
        }
    }

    private fun payParamsOf(r: JsonElement): JsonObject? {
        // The object form is tried first, then a string holding JSON; a parse failure or a
        // non-object result gives null.
        obj(r, "pay_params")?.let { return it }
        val s = str(r, "pay_params"); if (s.isBlank()) return null
        return runCatching { ApiClient.json.parseToJsonElement(s) as? JsonObject }.getOrNull()
    }
}

/** 充值入账查询的结果：code 0 为成功，data 为入账状态。 */
class RechargeQuery(val code: Int, val message: String, val data: RechargeStatus?) {
    val success: Boolean get() = code == 0
}

class RechargeStatus(val status: String?, val credit_tips: String?)

/** 充值核单：按充值单号查支付/入账状态。 */
object RechargeRepository {
    suspend fun queryRecharge(requestNo: String): RechargeQuery = try {
        val d = apiCall { ApiClient.service.payStatus(requestNo = requestNo) }
        // Any returned data yields code 0, and a blank status or tip becomes null.
        RechargeQuery(0, "", RechargeStatus(str(d, "status").ifBlank { null }, str(d, "credit_tips").ifBlank { null }))
    } catch (e: ApiException) {
        // Copies the exception's code and message and leaves data null, so success is false unless
        // that code is 0.
        RechargeQuery(e.code, e.message, null)
    }
}
