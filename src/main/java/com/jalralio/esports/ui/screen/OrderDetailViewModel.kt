/*
 * Holds the observable state for an order detail screen and starts the network actions a user can
 * take on that order. The Compose state fields are written inside viewModelScope coroutines, so
 * the screen recomposes when loading, busy, uploading or error change. Most simple actions go
 * through run, which sets busy and hands the block and its success text to runBusy.
 * confirmDesignated and the image uploads instead pass callbacks, and sometimes this view model,
 * to separate tasks.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.CancelRequestData
import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

class OrderDetailViewModel : ViewModel() {
    var loading by mutableStateOf(true); private set
    var order by mutableStateOf<OrderItem?>(null); private set
    var cancelReq by mutableStateOf<CancelRequestData?>(null); private set
    var myId by mutableIntStateOf(0); private set
    var busy by mutableStateOf(false)
    var flash by mutableStateOf<String?>(null)
    var error by mutableStateOf<String?>(null); private set
    var uploading by mutableStateOf(false)  // 凭证提交中

    fun load(orderId: Int) {
        loading = true
        viewModelScope.launch {
            try {
                // The current user's id is fetched only while myId is still 0, so repeat loads
                // reuse it. A null result leaves it at 0, and the next load tries again.
                if (myId == 0) myId = apiCall { loadMeRequest() }?.id ?: 0
                order = apiCall { loadOrderRequest(orderId) }
                // 撤单申请拉取失败时按无申请处理
                cancelReq = try { apiCall<CancelRequestData> { loadCancelRequestRequest(orderId) } } catch (e: ApiException) { null }
            } catch (e: ApiException) {
                // Only failures of the me or order calls reach here, because the cancel request
                // call catches its own ApiException.
                error = e.message
            } finally {
                // Runs on success and failure alike, so loading is cleared even when error is set.
                loading = false
            }
        }
    }

    fun submitStartImages(context: Context, orderId: Int, uris: List<Uri>, msg: (String) -> Unit, after: () -> Unit) {
        // Any count other than two reports the message and returns before uploading is set, so no
        // coroutine starts.
        if (uris.size != 2) { msg("请上传 2 张首图（游戏主页截图 + 仓库截图）"); return }
        uploading = true
        viewModelScope.launch {
            submitStartImagesTask(context, uris, msg, after, this@OrderDetailViewModel, orderId)
        }
    }

    fun confirmDesignated(orderId: Int, msg: (String) -> Unit, after: () -> Unit) {
        // Repeat taps while busy are ignored, and busy is set before launching so the guard holds
        // from the first tap.
        if (busy) return
        busy = true
        viewModelScope.launch {
            ConfirmDesignatedBlock(msg, after, this@OrderDetailViewModel, orderId).run()
        }
    }

    fun submitDoneImages(context: Context, orderId: Int, uris: List<Uri>, msg: (String) -> Unit, after: () -> Unit) {
        if (uris.size != 2) { msg("请上传 2 张完单图"); return }
        uploading = true
        viewModelScope.launch {
            submitDoneImagesTask(context, uris, msg, after, orderId)
        }
    }

    /**
     * Unlike confirmDesignated, run sets busy without checking it first.
     */
    private fun run(msgOk: String, block: suspend () -> Unit) {
        busy = true
        viewModelScope.launch { runBusy(block, msgOk) }
    }

    fun confirmStart(id: Int) = run("已确认开局") { ConfirmStartBlock(id).run() }
    fun confirmOrder(id: Int, after: () -> Unit) = run("验收完成，费用已结算") { ConfirmOrderBlock(after, id).run() }

    var canTip by mutableStateOf(false); private set   // 是否可给打手打赏
    var tippedAmount by mutableStateOf(""); private set

    fun loadTip(id: Int) { viewModelScope.launch {  // 拉打赏资格
        try {
            val d = apiCall<JsonElement> { loadTipElementRequest(id) }
            canTip = bool(d, "can_tip")
            // The amount is read only when the order was tipped, and otherwise the empty string
            // means no tip. Any exception, not just ApiException, turns tipping off and leaves
            // tippedAmount unchanged.
            tippedAmount = if (bool(d, "tipped")) str(d, "amount") else ""
        } catch (e: Exception) { canTip = false }
    } }

    fun tipOrder(id: Int, amount: String, payPassword: String, after: () -> Unit) =
        run("打赏成功，感谢你的支持") { tipOrderBlock(after, id, amount, payPassword) }  // 带支付密码

    fun fastReview(id: Int) = run("已提交极速验收申请") { FastReviewBlock(id).run() }
    fun dispute(id: Int, reason: String) = run("纠纷已提交") { DisputeBlock(id, reason).run() }
    fun applyCancel(id: Int, type: String, reason: String) = run("撤单申请已提交") { applyCancelBlock(id, type, reason) }
    /**
     * The success text is picked from action: "agree" gives the agreed message, and any other
     * value gives the refused one.
     */
    fun handleCancel(id: Int, action: String, remark: String, after: () -> Unit) = run(
        if (action == "agree") "已同意撤单，订单释放回大厅" else "已拒绝撤单"
    ) { handleCancelBlock(after, id, action, remark) }
    fun cancelOrder(id: Int, after: () -> Unit) = run("已取消订单") { cancelOrderBlock(after, id) }
    fun applyCancelByCustomer(id: Int, type: String, reason: String, after: () -> Unit) = run("撤单申请已提交，等待打手处理") { applyCancelByCustomerBlock(after, id, type, reason) }
    fun cancelService(id: Int, runnerSide: Boolean, after: () -> Unit) = run("已申请客服介入") { cancelServiceBlock(after, runnerSide, id) }
}
