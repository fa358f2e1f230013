/*
 * Loads one membership type's plans and the user's current status for that type into Compose
 * state, and runs the purchase flow. load fetches the plan list, picks a default plan and
 * subtitle, then separately reads the user's membership. subscribe either finishes at once
 * (wallet, or no payment parameters returned) or hands the parameters to the caller's payment
 * launcher. Once a payment app is launched, it polls the payment status in one shared job that
 * stopPolling or a new poll cancels.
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
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.PayLaunchResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

class MemberTypeViewModel : ViewModel() {
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    var plans by mutableStateOf<List<MembershipPlan>>(emptyList()); private set
    var selectedPlanId by mutableIntStateOf(0); internal set
    var active by mutableStateOf(false); private set
    var expireText by mutableStateOf("未开通"); private set
    var subtitle by mutableStateOf(""); private set
    var busy by mutableStateOf(false); private set
    var flash by mutableStateOf<String?>(null)
    var balance by mutableStateOf("0.00"); private set

    private var pollJob: Job? = null

    fun load(type: String) {
        loading = true; error = null
        plans = emptyList(); selectedPlanId = 0; active = false
        expireText = "未开通"; subtitle = ""
        viewModelScope.launch {
            try {
                val raw = apiCall { ApiClient.service.membershipPlans() }
                val list = parseTypePlans(raw, type)
                plans = list
                // The default selection is the longest plan: for plans of 30, 90 and 365 days, the
                // 365-day plan's id is chosen, and an empty list gives 0.
                selectedPlanId = list.maxByOrNull { it.days }?.id ?: list.firstOrNull()?.id ?: 0
                // The subtitle comes from the first entry under grouped[type], and is blank when
                // that entry is absent.
                val gEl = obj(raw, "grouped")?.let { it.objList(type) }?.firstOrNull()
                subtitle = gEl?.let { str(it, "subtitle") } ?: ""
            } catch (e: ApiException) { error = e.message }
            // This runs as a separate try so the user's status still loads when the plan request
            // fails; its errors are dropped and the defaults set above stay.
            try {
                val mine = apiCall { ApiClient.service.myMemberships() }
                obj(mine, type)?.let { m ->
                    active = bool(m, "active")
                    str(m, "expire_text")?.takeIf { it.isNotBlank() }?.let { expireText = it }
                }
            } catch(_: ApiException){}
            // Loading ends only after both requests have finished or failed.
            loading = false
        }
    }

    /**
     * A failed wallet request leaves the previous balance in place.
     */
    fun loadPayInfo() { viewModelScope.launch { runCatching { apiCall { ApiClient.service.wallet() } }.getOrNull()?.let { balance = it.balance } } }
    fun selectPlan(id: Int) { selectedPlanId = id }

    fun subscribe(planId: Int, channel: String, startPay: (String, JsonObject) -> PayLaunchResult, onPaid: () -> Unit) {
        // The busy flag blocks repeat taps while a request is in flight; finally always clears it.
        if (busy) return
        busy = true
        viewModelScope.launch {
            try {
                val r = apiCall { ApiClient.service.subscribeMembership(SubscribeReq(planId, channel, "app")) }
                val resp = r as? JsonObject
                // Wallet payment is treated as done once the request succeeds, using the server's
                // message when it is non-blank.
                if (channel == "wallet") { flash = resp?.let { str(it, "message") }?.ifBlank{null} ?: "开通成功，会员权益已生效"; onPaid() }
                else {
                    val pp = resp?.let { obj(it, "pay_params") }
                    // A response without pay_params is taken to mean no outside payment step is
                    // needed.
                    if (resp == null || pp == null) { flash = "开通成功，会员权益已生效"; onPaid() }
                    else {
                        // Fall back to the request number inside pay_params when the top-level one is blank
                        val no = str(resp, "request_no").ifBlank { str(pp, "request_no") }
                        when (startPay(channel, pp)) {
                            PayLaunchResult.LAUNCHED -> { flash="正在确认支付结果…"; if(!no.isNullOrBlank()) startPolling(no, onPaid) }
                            PayLaunchResult.NEED_DOUYIN_APP -> flash="未检测到抖音客户端，请安装或升级抖音后重试"
                            PayLaunchResult.UNAVAILABLE -> flash = if(channel=="wechat") "未检测到微信客户端，请安装后重试" else "无法拉起支付，请稍后重试"
                        }
                    }
                }
            } catch (e: ApiException) { flash=e.message }
            finally { busy=false }
        }
    }

    private fun startPolling(requestNo: String, onPaid: () -> Unit) {
        // The previous poll is cancelled, so at most one poll runs at a time.
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            // 100 checks at 3-second intervals give up to 300 seconds before the timeout message.
            repeat(100) {
                delay(3000)
                val paid = try {
                    val st = apiCall { ApiClient.service.payStatus(requestNo=requestNo) } as? JsonObject
                    // pay_status takes precedence when present; otherwise status is used, and in
                    // either case 1 means paid.
                    st != null && if(st.containsKey("pay_status")) int(st,"pay_status")==1 else int(st,"status")==1
                } catch(_: ApiException){false}
                if(paid){flash="开通成功，会员权益已生效";onPaid();return@launch}
            }
            flash="支付结果确认超时，请稍后在开通记录中查看"
        }
    }

    /**
     * Callers leaving the screen use this to stop polling before the 300-second limit.
     */
    fun stopPolling() { pollJob?.cancel() }
}
