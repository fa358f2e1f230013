/*
 * Backs a deposit screen with Compose state: the current deposit text and this month's spend, a
 * paged list of deposit flows, and pay, refund and credit-application actions. load fetches the
 * profile and starts a reset of the flow list in parallel without waiting for it, while loadFlows
 * appends later pages. The three actions set busy, report success or ApiException messages through
 * flash, and pay and refund then call load.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.AmountReq
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** 电竞押金：当前押金、押金流水分页，以及缴纳、退回、授信申请。 */
class DepositViewModel : ViewModel() {
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    /**
     * Public setter so the UI can clear the message once shown.
     */
    var flash by mutableStateOf<String?>(null)
    var busy by mutableStateOf(false); private set

    var depositText by mutableStateOf("—"); private set
    /** 本月接单保证金支出。 */
    var monthlySpent by mutableStateOf("0.00"); private set
    var flows by mutableStateOf<List<JsonObject>>(emptyList()); internal set
    var total by mutableIntStateOf(0); internal set
    var loadingMore by mutableStateOf(false); internal set
    /**
     * Last page successfully loaded; only advanced after a fetch succeeds, so a failed page is
     * requested again next time.
     */
    private var page = 1

    /**
     * Profile errors go to error, but flow errors go only to flash.
     */
    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            try {
                val me = apiCall { ApiClient.service.esportsmanMe() }
                depositText = depositText(me)
                // A blank monthly_spent inside the deposit object is shown as "0.00".
                monthlySpent = str(obj(me, "deposit"), "monthly_spent").ifBlank { "0.00" }
            } catch (e: ApiException) {
                error = e.message
            } finally {
                loading = false
            }
        }
        loadFlows(true)
    }

    fun loadFlows(reset: Boolean) {
        // Any call while a page request is in flight is dropped, including a reset.
        if (loadingMore) return
        if (reset) page = 1
        // With page 3 loaded, a non-reset call fetches page 4 and sets page to 4 only on success.
        val p = if (reset) 1 else page + 1
        loadingMore = true
        viewModelScope.launch {
            try {
                val pg = apiCall { ApiClient.service.runnerDepositFlows(p, 20) }
                val items = pg.pageList()
                if (reset) {
                    flows = items; page = 1
                } else {
                    flows = flows + items; page = p
                }
                val t = pg.int("total")
                // When the server gives no positive total, the count of rows loaded so far is
                // used.
                total = if (t > 0) t else flows.size
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                loadingMore = false
            }
        }
    }

    fun pay(amount: String, onSuccess: () -> Unit = {}) {
        busy = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.payDeposit(AmountReq(amount)) }
                flash = "保证金缴纳成功"
                onSuccess()
                // onSuccess runs before the reload, so the caller acts before fresh data arrives.
                load()
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                busy = false
            }
        }
    }

    fun refund() {
        busy = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.refundDeposit(jsonBody()) }
                flash = "已申请退回保证金"
                load()
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                busy = false
            }
        }
    }

    /**
     * Unlike pay and refund, this does not reload the deposit data.
     */
    fun applyCredit() {
        busy = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.applyDepositCredit() }
                flash = "已提交，等待授信结果"
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                busy = false
            }
        }
    }
}
