/*
 * Holds the Compose state for a real-name verification screen: it loads the current user, checks
 * and submits name, ID number and phone, then polls for the certification result. load and submit
 * each raise a busy flag, call the API through apiCall and surface any ApiException message via
 * error or flash. When the submit response carries a certify id, startPolling runs one cancellable
 * job that queries every 3 seconds until a pass or 100 tries. stopPoll and onCleared cancel that
 * job.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.MeData
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int_
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RealnameViewModel : ViewModel() {

    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    var me by mutableStateOf<MeData?>(null); private set
    var submitting by mutableStateOf(false); private set
    var certifying by mutableStateOf(false); private set   // 正在轮询认证结果的 loading 态
    /**
     * Unlike the other state, flash has a public setter; submit and the poll put one-off messages
     * here.
     */
    var flash by mutableStateOf<String?>(null)

    // 轮询用的 certify_id
    var certifyId = ""

    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            try {
                me = apiCall { ApiClient.service.me() }
            } catch (e: ApiException) {
                error = e.message
            } finally {
                loading = false
            }
        }
    }

    /** 提交实名信息。
     *  若返回认证链接则先 openCertify(url)；再根据返回是否含 certify_id 启动轮询。 */
    fun submit(
        name: String,
        idCard: String,
        phone: String,
        openCertify: (String) -> Unit,
        onPassed: () -> Unit,
    ) {
        val n = name.trim()
        if (n.isEmpty()) { flash = "请输入真实姓名"; return }
        // Only lengths are checked, so any 18-character ID or 11-character phone passes; the name
        // alone is trimmed, and it is sent trimmed.
        if (idCard.length != 18) { flash = "请输入 18 位身份证号"; return }
        if (phone.length != 11) { flash = "请输入 11 位手机号"; return }
        submitting = true
        viewModelScope.launch {
            try {
                val data = apiCall {
                    // The same ID number goes out under both id_card and id_card_no.
                    ApiClient.service.realnameInit(
                        jsonBody(
                            "real_name" to n,
                            "id_card" to idCard,
                            "id_card_no" to idCard,
                            "phone" to phone,
                            "from" to "app",
                        ),
                    )
                }
                val cid = str(data, "certify_id")
                val faceUrl = str(data, "certify_url", "url")
                if (faceUrl.isNotBlank()) openCertify(faceUrl)
                // A certify id wins over a passed flag in the same response; with neither, nothing
                // polls and the user only gets a notice.
                if (cid.isNotBlank()) {
                    certifyId = cid
                    startPolling(onPassed)
                } else if (bool(data, "passed")) {
                    flash = "实名认证通过"
                    onPassed()
                } else {
                    flash = "已提交，请完成支付宝人脸认证后返回查看结果"
                }
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                submitting = false
            }
        }
    }

    /** 每 3 秒查询一次认证结果，最多 100 次（约 5 分钟）；通过则提示并停止。 */
    private fun startPolling(onPassed: () -> Unit) {
        pollJob?.cancel()
        certifying = true
        pollJob = viewModelScope.launch {
            var tries = 0
            // The delay runs before each query, so 100 tries take at least 300 seconds plus
            // request time.
            while (tries < 100) {
                delay(3000)
                tries++
                val passed = try {
                    val data = apiCall {
                        ApiClient.service.realnameQuery(jsonBody("certify_id" to certifyId))
                    }
                    // Any of passed true, numeric status 1, or string status "1", "passed" or
                    // "success" in any case counts as a pass.
                    bool(data, "passed") || int_(data, "status") == 1 ||
                        str(data, "status").lowercase() in listOf("1", "passed", "success")
                } catch (e: ApiException) {
                    // A failed query counts as not passed and uses up one try instead of ending
                    // the poll.
                    false
                }
                if (passed) {
                    certifying = false
                    flash = "实名认证通过"
                    onPassed()
                    return@launch
                }
            }
            // Reached only after all 100 tries miss; a cancel ends the coroutine before this
            // message.
            certifying = false
            flash = "暂未查询到认证结果，请稍后在设置中查看"
        }
    }

    /**
     * certifying is reset here because a cancelled job never reaches its own reset.
     */
    fun stopPoll() { pollJob?.cancel(); pollJob = null; certifying = false }

    /**
     * startPolling cancels the previous job before storing a new one, so at most one poll runs.
     */
    private var pollJob: Job? = null

    override fun onCleared() { pollJob?.cancel(); super.onCleared() }
}
