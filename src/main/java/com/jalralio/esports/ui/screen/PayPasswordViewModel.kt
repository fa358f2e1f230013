/*
 * Holds the pay-password screen state as Compose state and runs four server calls on
 * viewModelScope: status query, sending a code, setting and resetting. Each action raises a busy
 * flag (loading, counting or submitting) before launching and clears it in finally. ApiException
 * messages go to error for load and to flash otherwise, and flash also carries success notices.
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
import com.jalralio.esports.core.net.ResetPayPasswordReq
import com.jalralio.esports.core.net.PayPasswordReq
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 支付密码：查询状态 + 设置 + 验证码 + 重置。 */
class PayPasswordViewModel : ViewModel() {

    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    var hasPassword by mutableStateOf(false); private set
    var submitting by mutableStateOf(false); private set
    var counting by mutableStateOf(false); private set
    var countdown by mutableIntStateOf(60); private set
    var flash by mutableStateOf<String?>(null)

    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            try {
                val d = apiCall { ApiClient.service.payPasswordStatus() }
                // The status flag is looked up through bool under several alternative key names.
                hasPassword = d.bool("has", "has_password", "set", "is_set")
            } catch (e: ApiException) { error = e.message } finally { loading = false }
        }
    }

    fun sendCode() {
        if (counting) return
        // Set before launching, so a second tap during the network request is also rejected by the
        // guard above.
        counting = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.sendPayPasswordCode() }
                flash = "验证码已发送"; counting = true; countdown = 60
                // Ticks once per second, so 60 reaches 0 after about 60 seconds, with counting
                // kept true to block resending. finally clears it on success, failure or
                // cancellation.
                while (countdown > 0) { delay(1000); countdown-- }
                counting = false
            } catch (e: ApiException) { flash = e.message } finally { counting = false }
        }
    }

    /** 设置/修改支付密码（空白的 oldPwd 按 null 发送）。 */
    fun setPassword(newPwd: String, oldPwd: String, done: () -> Unit) {
        submitting = true
        viewModelScope.launch {
            try {
                apiCall {
                    ApiClient.service.setPayPassword(
                        PayPasswordReq(newPwd, oldPwd.ifBlank { null })
                    )
                }
                // Marks the password as set locally, so the screen updates without calling load
                // again.
                hasPassword = true
                flash = "支付密码已设置"
                done()
            } catch (e: ApiException) { flash = e.message } finally { submitting = false }
        }
    }

    /** 凭验证码重置支付密码。 */
    fun reset(code: String, newPwd: String, done: () -> Unit) {
        submitting = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.resetPayPassword(ResetPayPasswordReq(code, newPwd)) }
                // hasPassword is not changed here, and done runs only after a successful reset.
                flash = "支付密码已重置"
                done()
            } catch (e: ApiException) { flash = e.message } finally { submitting = false }
        }
    }
}
