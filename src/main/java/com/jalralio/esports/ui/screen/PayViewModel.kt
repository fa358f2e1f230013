/*
 * Drives a payment screen for one order through Compose-observable state. load fetches the order,
 * the wallet balance, the pay-password status and the channel list. The screen then pays either
 * from the wallet with a password or through an external channel. A channel payment is created on
 * the server and then either confirmed at once in mock mode or launched and polled until it
 * succeeds or the attempts run out. Results reach the screen through flash and the onPaid
 * callback.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.ClosePayReq
import com.jalralio.esports.core.net.CreatePayReq
import com.jalralio.esports.core.net.MockPayReq
import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.core.net.WalletPayReq
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int_
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.PayLaunchResult
import com.jalralio.esports.ui.common.startChannelPay
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

class PayViewModel : ViewModel() {
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    var order by mutableStateOf<OrderItem?>(null); private set
    var balance by mutableStateOf("0.00"); private set
    var hasPayPassword by mutableStateOf(false); private set
    var channels by mutableStateOf<List<PayChannel>>(emptyList()); private set
    /**
     * The "__wallet__" value stands for wallet payment; any other value is a channel code passed
     * to createPay and startChannelPay.
     */
    var selectedChannel by mutableStateOf("__wallet__")
    var showSheet by mutableStateOf(false)
    var showPwd by mutableStateOf(false)
    var paying by mutableStateOf(false); private set
    /**
     * One-off message for the screen; every pay path writes it, and it has a public setter so the
     * screen can clear it after showing it.
     */
    var flash by mutableStateOf<String?>(null)
    /**
     * Only one status poll runs at a time, because poll cancels the previous job before starting a
     * new one.
     */
    private var pollJob: Job? = null

    fun load(orderId: Int) {
        loading = true; error = null
        viewModelScope.launch {
            try {
                // The four requests run one after another; an ApiException from any of them skips
                // the rest, keeps the results already assigned and puts its message in error.
                order = apiCall { ApiClient.service.orderDetail(orderId) }

                val w = apiCall { ApiClient.service.wallet() }
                // A null wallet response shows as "0.00".
                balance = w?.balance ?: "0.00"

                val ps = apiCall { ApiClient.service.payPasswordStatus() }
                hasPayPassword = ps.bool("has")

                val rawChannels = apiCall { ApiClient.service.payChannels() }
                // Entries that are not objects or have a blank channel are dropped, and a blank
                // name falls back to the code, so {"channel":"wechat","name":""} becomes
                // PayChannel("wechat", "wechat").
                channels = rawChannels.list("list").mapNotNull {
                    val o = it as? JsonObject ?: return@mapNotNull null
                    val ch = o.str("channel")
                    if (ch.isBlank()) null else PayChannel(ch, o.str("name").ifBlank { ch })
                }

                // Keep the current non-wallet selection only if the server still offers it
                if (channels.isNotEmpty() && selectedChannel != "__wallet__") {
                    if (channels.none { it.channel == selectedChannel }) {
                        // For example, a selected "alipay" switches to "wechat" when only "wechat"
                        // is offered.
                        selectedChannel = channels.first().channel
                    }
                }
            } catch (e: ApiException) {
                error = e.message
            } finally {
                loading = false
            }
        }
    }

    fun payByWallet(orderId: Int, payPassword: String, onPaid: () -> Unit) {
        // These checks return before paying is set, so no request is sent and the button state
        // stays as it is.
        if (!hasPayPassword) { flash = "请先设置支付密码后再使用余额支付"; return }
        if (payPassword.isBlank()) { flash = "请输入支付密码"; return }

        paying = true
        viewModelScope.launch {
            try {
                apiCall {
                    ApiClient.service.payByWallet(WalletPayReq(orderId, "douyin", payPassword))
                }
                flash = "支付成功"
                onPaid()
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                paying = false
            }
        }
    }

    fun payByChannel(orderId: Int, context: Context, onPaid: () -> Unit) {
        // Without a loaded order there is no amount to send, so the call returns without doing
        // anything, not even setting flash.
        val currentOrder = order ?: return
        if (selectedChannel.isBlank()) { flash = "请选择支付方式"; return }

        paying = true
        viewModelScope.launch {
            try {
                val data = apiCall {
                    ApiClient.service.createPay(
                        CreatePayReq(
                            order_id = orderId,
                            channel = selectedChannel,
                            amount = currentOrder.price_amount,
                            scene = "app",
                            ret = "order/$orderId"
                        )
                    )
                }

                val params = data.obj("pay_params")
                // Either the top-level flag or the one inside pay_params turns on mock mode.
                val mock = data.bool("mock") || params.bool("mock_pay")

                // Mock mode: confirm the payment on the server instead of launching a real channel
                if (mock) {
                    apiCall { ApiClient.service.mockPaySuccess(MockPayReq(orderId, selectedChannel)) }
                    flash = "支付成功"
                    onPaid()
                    return@launch
                }

                // A blank request number makes poll query and close the payment by order id
                // instead.
                val requestNo = params.str("request_no")
                val launchResult = startChannelPay(context, selectedChannel, params)

                when (launchResult) {
                    // poll only starts a job and returns, so the finally block below clears paying
                    // at once while polling goes on in the background.
                    PayLaunchResult.LAUNCHED -> poll(orderId, requestNo, onPaid) { flash = "支付已取消" }
                    PayLaunchResult.NEED_DOUYIN_APP -> flash = "未检测到抖音客户端，请安装或升级抖音后重试"
                    PayLaunchResult.UNAVAILABLE -> {
                        flash = if (selectedChannel == "wechat") {
                            "未检测到微信客户端，请安装后重试"
                        } else {
                            "无法拉起支付，请稍后重试"
                        }
                    }
                }
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                paying = false
            }
        }
    }

    // Polls the payment status; once the attempts run out the payment is closed and its final state decides the callback
    fun poll(orderId: Int, requestNo: String, onPaid: () -> Unit, onCancelled: () -> Unit) {
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            // With 40 attempts 3000 ms apart, polling gives up after about 120 seconds. The delay
            // comes first, so the first check happens 3 seconds after launch.
            for (i in 0 until POLL_MAX) {
                delay(POLL_INTERVAL_MS)
                val s = try {
                    if (requestNo.isNotBlank()) apiCall { ApiClient.service.payStatus(requestNo = requestNo) }
                    else apiCall { ApiClient.service.payStatus(orderId = orderId) }
                } catch (_: ApiException) { null }
                if (s != null && s.int_("pay_status") == 1) { onPaid(); return@launch }
            }
            // Closing reports the final state, so a payment that succeeds during the last interval
            // still calls onPaid; a failed close counts as cancelled.
            val closed = try {
                apiCall {
                    ApiClient.service.closePay(
                        ClosePayReq(
                            order_id = if (requestNo.isBlank()) orderId else null,
                            request_no = requestNo.takeIf { it.isNotBlank() }
                        )
                    )
                }
            } catch (_: ApiException) { null }
            if (closed != null && closed.int_("pay_status") == 1) onPaid() else onCancelled()
        }
    }

    /**
     * Cancelling stops the loop at its next suspension point, so no callback runs after that
     * point.
     */
    fun stopPolling() { pollJob?.cancel(); pollJob = null }

    /** Called when the cashier leaves composition; this view model holds no Airwallex SDK, so nothing is released. */
    fun disposeAirwallexSdk() {}

    private companion object {
        const val POLL_INTERVAL_MS = 3000L
        const val POLL_MAX = 40
    }
}
