/*
 * Holds the merchant screen's state as Compose snapshot state and fills it from network calls
 * launched in viewModelScope. load fetches games first, then the servers of the first game. It
 * then starts the batch, order, wallet and merchant loaders. Each of those runs in its own
 * coroutine and, on an ApiException, keeps or resets its own fields without touching the others.
 * The action methods check their input, set busy, call the API, report the result through flash,
 * and reload the lists the action affects.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.intFromElement
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class MerchantViewModel : ViewModel() {

    var loading by mutableStateOf(true); private set
    /**
     * Only the games request in load writes this; failures in the other loaders never surface
     * here.
     */
    var error by mutableStateOf<String?>(null); private set
    /**
     * Publicly settable so the UI can clear a message once it has been shown.
     */
    var flash by mutableStateOf<String?>(null)
    var busy by mutableStateOf(false); private set

    var games by mutableStateOf<List<JsonObject>>(emptyList()); private set
    var servers by mutableStateOf<List<JsonObject>>(emptyList()); private set
    var batches by mutableStateOf<List<JsonObject>>(emptyList()); private set
    var orders by mutableStateOf<List<OrderItem>>(emptyList()); private set
    var flows by mutableStateOf<List<JsonObject>>(emptyList()); private set
    var commissions by mutableStateOf<List<JsonObject>>(emptyList()); private set
    var invoices by mutableStateOf<List<JsonObject>>(emptyList()); private set

    var me by mutableStateOf<JsonElement?>(null); private set
    var batchStatus by mutableStateOf<JsonElement?>(null); private set
    /**
     * Amounts stay as strings and read "0.00" until the wallet loads or when it returns no data.
     */
    var balance by mutableStateOf("0.00"); private set
    var frozen by mutableStateOf("0.00"); private set
    var totalIncome by mutableStateOf("0.00"); private set
    var serviceType by mutableIntStateOf(1)

    val applied: Boolean get() = me != null   // true once the merchant account exists

    /** 拉取游戏列表，并刷新批次、订单、钱包与商户信息。 */
    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            try {
                games = pageList(apiCall { loadGamesRequest() })
                // Servers are requested only for the first game; an empty list or a missing id
                // requests none.
                games.firstOrNull()?.intFromObject("id")?.let { loadServers(it) }
            } catch (e: ApiException) { error = e.message }
            // 批次/订单/钱包/商户各自单独加载，失败不影响整页
            loadBatches()
            loadOrders()
            loadWallet()
            loadMerchant()
            // The four loaders above only launch coroutines and return at once, so loading turns
            // false before their data arrives.
            loading = false
        }
    }

    fun loadServers(gameId: Int) {
        viewModelScope.launch {
            try { servers = pageList(apiCall { serversRequest(gameId) }) }
            catch (e: ApiException) { servers = emptyList() }
        }
    }

    fun loadBatches() {
        viewModelScope.launch {
            try { batches = pageList(apiCall { myBatchesRequest() }) }
            catch (e: ApiException) { /* 异常：保持原值，不阻断页面 */ }
        }
    }

    fun loadOrders() {
        viewModelScope.launch {
            try { orders = apiCall { myOrdersRequest() }?.list ?: emptyList() }
            catch (e: ApiException) { /* ignore */ }
        }
    }

    fun loadWallet() {
        viewModelScope.launch {
            try {
                // Fully qualified because an unqualified loadWallet() here resolves to this
                // no-argument member and would call itself.
                val d = apiCall { com.jalralio.esports.ui.screen.loadWallet() }
                // A null response resets all three figures to "0.00", whereas an ApiException
                // keeps the previous values.
                balance = d?.balance ?: "0.00"
                frozen = d?.frozen_balance ?: "0.00"
                totalIncome = d?.total_income ?: "0.00"
            } catch (e: ApiException) { /* 异常：保持原值 */ }
            // Flows load in a separate try, so a failed wallet request does not stop them.
            try { flows = pageList(apiCall { loadWalletFlows() }) }
            catch (e: ApiException) { /* 异常：保持原值 */ }
        }
    }

    fun loadMerchant() {
        viewModelScope.launch {
            // Setting me to null makes applied false, so the screen shows the account as not yet
            // opened.
            try { me = apiCall { merchantMeRequest() } }
            catch (e: ApiException) { me = null }       // 未申请 → null（非错误）
            try { batchStatus = apiCall { merchantBatchStatusRequest() } }
            catch (e: ApiException) { batchStatus = null }
            try { commissions = pageList(apiCall { merchantCommissionsRequest() }) }
            catch (e: ApiException) { /* ignore */ }
            try { invoices = pageList(apiCall { merchantInvoicesRequest() }) }
            catch (e: ApiException) { /* ignore */ }
        }
    }

    fun applyMerchant(name: String, contact: String) {
        busy = true
        viewModelScope.launch {
            try {
                apiCall { merchantApplyRequest(name, contact) }
                flash = "商户已开通，请妥善保存 API 密钥"
                // Reloads merchant data so me, and therefore applied, reflects the new account.
                loadMerchant()
            } catch (e: ApiException) { flash = e.message } finally { busy = false }
        }
    }

    /** 缴纳批量下单保证金（解锁批量下单）。 */
    fun payDeposit() {
        busy = true
        viewModelScope.launch {
            try {
                apiCall { com.jalralio.esports.ui.screen.payDeposit() }
                flash = "押金缴纳成功，批量发单已开通"
                loadMerchant()
                // Refreshes merchant data, including batchStatus, and then the wallet figures and
                // flows.
                loadWallet()
            } catch (e: ApiException) { flash = e.message } finally { busy = false }
        }
    }

    /**
     * 提交批量发单：requirements 每行一条发单内容（去空白、跳过空行），单次最多 30 单。
     */
    fun submitBatch(gameId: Int, serverId: Int, price: String, requirements: String) {
        // Lines are trimmed and blank ones dropped before counting; for example "a\n  \n b "
        // yields ["a", "b"], which counts as 2 toward the limit of 30.
        val lines = requirements.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
        // Checks run in this order and stop at the first failure, before busy is set, so an
        // invalid form never starts a request.
        if (gameId <= 0) { flash = "请选择游戏"; return }
        val priceValue = price.toDoubleOrNull()
        if (priceValue == null || priceValue <= 0) { flash = "请填写每单价格"; return }
        if (lines.isEmpty()) { flash = "请填写发单内容（每行一条）"; return }
        if (lines.size > 30) { flash = "单次最多批量发布 30 单"; return }
        busy = true
        viewModelScope.launch {
            try {
                // The raw price string is sent rather than priceValue, and serverId is passed
                // without any check.
                val data = apiCall { submitBatchResponse(gameId, serverId, price, lines) }
                // If the response has no count, the number of submitted lines is shown instead; a
                // missing batch_no leaves the batch number blank.
                val sent = data?.intFromElement("count") ?: lines.size
                val no = data?.str("batch_no")
                flash = "已提交 $sent 单，批次号 ${no ?: ""}"
                loadBatches()
                loadOrders()
            } catch (e: ApiException) { flash = e.message } finally { busy = false }
        }
    }

    fun applyInvoice(amount: String, title: String, taxNo: String, content: String, email: String) {
        val amt = amount.toDoubleOrNull()
        // Only amount and title are checked; tax number, content and email go out as entered, and
        // amount is sent as the original string.
        if (amt == null || amt <= 0) { flash = "请填写开票金额"; return }
        if (title.isBlank()) { flash = "请填写发票抬头"; return }
        busy = true
        viewModelScope.launch {
            try {
                apiCall { invoiceApplyRequest(amount, title, taxNo, content, email) }
                flash = "开票申请已提交"
                // Reloading merchant data also refreshes the invoice list, so the new application
                // can appear.
                loadMerchant()
            } catch (e: ApiException) { flash = e.message } finally { busy = false }
        }
    }
}
