/*
 * Holds the Compose-observable state for a membership screen: membership records, plans, the
 * wallet balance, the selected plan, a busy flag and a one-shot message. `load` fetches
 * memberships and then plans in one coroutine. `subscribe` posts a subscription request, then
 * takes one of three paths: it reports a wallet payment as done, hands payment parameters to a
 * caller-supplied launcher and polls for payment, or reports success directly. Polling runs in a
 * single job that each new start replaces and that `stopPolling` can cancel.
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
import com.jalralio.esports.core.net.SubscribeReq
import com.jalralio.esports.core.net.WalletData
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.PayLaunchResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * 会员页状态：
 *  - 会员列表（[memberships]）+ 套餐列表（[plans]）；
 *  - 余额（[balance]）供「余额抵扣」开通使用；
 *  - 开通：接口返回支付参数时交给 [startPay] 拉起支付，
 *    之后轮询支付状态直至到账；余额直付则提示成功。
 *  - 微信/抖音未检测到客户端时提示并还原按钮。
 */
class MemberViewModel : ViewModel() {

    /**
     * Starts true so the screen shows progress before the first `load` completes.
     */
    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    /** 我的会员记录（原始字段）。 */
    var memberships by mutableStateOf<List<JsonObject>>(emptyList())
        private set

    var plans by mutableStateOf<List<MembershipPlan>>(emptyList())
        private set

    /** 当前选中套餐 id。 */
    var selectedPlanId by mutableIntStateOf(0)
        private set

    var busy by mutableStateOf(false)
        private set

    /** 一次性提示。 */
    var flash by mutableStateOf<String?>(null)

    var balance by mutableStateOf("0.00")
        private set

    private var pollJob: Job? = null

    /** 拉取钱包余额（余额抵扣开通用）。 */
    fun loadPayInfo() {
        viewModelScope.launch {
            // `runCatching` swallows any failure, so the balance keeps its previous value, which
            // is "0.00" before the first success.
            runCatching { apiCall { ApiClient.service.wallet() } }
                .onSuccess { w: WalletData -> balance = w.balance }
        }
    }

    fun load() {
        loading = true
        error = null
        viewModelScope.launch {
            try {
                memberships = parseMemberships(apiCall { ApiClient.service.myMemberships() })
            } catch (e: ApiException) {
                error = e.message
            }
            // The plans request runs even when the memberships request failed.
            try {
                plans = parsePlans(apiCall { ApiClient.service.membershipPlans() })
            } catch (e: ApiException) {
                // Keeps the first error, so a memberships failure is not overwritten by a plans
                // failure.
                if (error == null) error = e.message
            }
            loading = false
        }
    }

    /** 选中套餐。 */
    fun selectPlan(id: Int) {
        selectedPlanId = id
    }

    /**
     * 开通。返回支付参数时交给 [startPay] 拉起收银台 → 轮询到账；
     * wallet 直接提示成功并 [onPaid]。拉起不可用/未检测到客户端时提示后还原。
     */
    fun subscribe(planId: Int, channel: String, startPay: (String, JsonObject) -> PayLaunchResult, onPaid: () -> Unit) {
        // Drops repeated taps while a request is in flight; `finally` below clears the flag.
        if (busy) return
        busy = true
        viewModelScope.launch {
            try {
                val data = apiCall { ApiClient.service.subscribeMembership(SubscribeReq(planId, channel, "app")) }
                val obj = data as? JsonObject
                when {
                    // 余额直付成功
                    channel == "wallet" -> {
                        // A blank or missing server message falls back to the default text; for
                        // example, "" gives the default.
                        flash = obj?.str("message")?.ifBlank { null } ?: "开通成功，会员权益已生效"
                        onPaid()
                    }
                    // 返回支付参数：拉起支付
                    obj != null && obj.obj("pay_params") != null -> {
                        // Takes the top-level request number and falls back to the one inside
                        // pay_params when it is blank. If both are blank, no polling starts and
                        // the message stays at the confirming text.
                        val reqNo = obj.str("request_no").orEmpty().ifBlank { obj.obj("pay_params")?.str("request_no").orEmpty() }
                        // The `!!` holds because the branch condition already checked that
                        // pay_params is non-null.
                        when (startPay(channel, obj.obj("pay_params")!!)) {
                            PayLaunchResult.LAUNCHED -> {
                                flash = "正在确认支付结果…"
                                if (reqNo.isNotBlank()) startPolling(reqNo, onPaid)
                            }
                            PayLaunchResult.NEED_DOUYIN_APP -> flash = "未检测到抖音客户端，请安装或升级抖音后重试"
                            PayLaunchResult.UNAVAILABLE ->
                                flash = if (channel == "wechat") "未检测到微信客户端，请安装后重试" else "无法拉起支付，请稍后重试"
                        }
                    }
                    else -> { flash = "开通成功，会员权益已生效"; onPaid() }
                }
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                // Clears once the subscribe request ends, while any polling started above
                // continues in its own job.
                busy = false
            }
        }
    }

    /** 轮询支付状态直到已支付，上限约 5 分钟。 */
    private fun startPolling(requestNo: String, onPaid: () -> Unit) {
        // Cancelling the previous job ensures that only one poller writes `flash` and calls
        // `onPaid`.
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            // 100 attempts with 3000 ms between them gives about 300 s, which is the five-minute
            // cap.
            repeat(100) {
                delay(3000)
                val paid = try {
                    // When the pay_status key is present, it decides the result; for example,
                    // {"pay_status":0,"status":1} counts as unpaid.
                    val data = apiCall { ApiClient.service.payStatus(requestNo = requestNo) } as? JsonObject
                    // 兼容 {pay_status} 与 {status}
                    data?.let { if (it.containsKey("pay_status")) it.int("pay_status") == 1 else it.int("status") == 1 } ?: false
                } catch (_: ApiException) {
                    // A failed status call counts as unpaid, so polling keeps going.
                    false
                }
                if (paid) {
                    flash = "开通成功，会员权益已生效"
                    onPaid()
                    // Leaves the coroutine, so the timeout message below is skipped.
                    return@launch
                }
            }
            // Reached only after all 100 checks came back unpaid.
            flash = "支付结果确认超时，请稍后在开通记录中查看"
        }
    }

    /**
     * Cancels polling without touching `flash`, so `onPaid` will not fire afterwards.
     */
    fun stopPolling() {
        pollJob?.cancel()
    }
}
