/*
 * Drives a phone login screen with three sign-in paths (SMS code, password, one-key access token)
 * plus handling of third-party login results, all holding Compose state that the UI reads and
 * writes directly. Each login method checks its input, sets loading, calls the API in
 * viewModelScope, and passes the returned LoginData to handle, which saves the token and calls ok.
 * Errors reach the UI only through the msg callback. A third-party first login sets bindTicket
 * through applyThirdBind, and the next SMS login sends that ticket so binding and login finish in
 * one request.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalralio.esports.core.net.AliyunLoginReq
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.LoginData
import com.jalralio.esports.core.net.LoginReq
import com.jalralio.esports.core.net.PasswordLoginReq
import com.jalralio.esports.core.net.SmsReq
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.str

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

class LoginViewModel : ViewModel() {
    var phone by mutableStateOf("")
    var code by mutableStateOf("")

    var countdown by mutableIntStateOf(0)
    var sending by mutableStateOf(false)
    var loading by mutableStateOf(false)

    // 登录方式，默认 sms（短信验证码）
    var mode by mutableStateOf("sms")
    var password by mutableStateOf("")

    // 风控：服务端返回 6004 时置为 true，protectMsg 保存其提示
    var protectNeeded by mutableStateOf(false)
    var protectMsg by mutableStateOf("")

    /**
     * Sending is allowed only for an 11-character phone, with no countdown running and no request
     * in flight, which blocks double taps.
     */
    val canSend: Boolean get() = phone.length == 11 && countdown == 0 && !sending

    private var timer: Job? = null

    fun sendSms(msg: (String) -> Unit) {
        if (!canSend) return
        sending = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.sendSms(SmsReq(phone)) }
                msg("验证码已发送"); countdown = 60
                // Cancelling the previous timer stops two loops from both decrementing countdown,
                // which would halve the wait.
                timer?.cancel()
                timer = viewModelScope.launch {
                    // Starting from 60, this counts down once per second, so canSend turns true
                    // again after about 60 seconds.
                    while (countdown > 0) { delay(1_000); countdown -= 1 }
                }
            } catch (e: ApiException) { msg(e.message) } finally { sending = false }
        }
    }

    fun login(msg: (String) -> Unit, ok: () -> Unit) {
        if (phone.length != 11) return msg("请输入 11 位手机号")
        // Only the length is checked here: any code of at least 4 characters is sent to the
        // server.
        if (code.length < 4) return msg("请输入验证码")
        loading = true
        viewModelScope.launch {
            try {
                // 带上待绑定票据（首次第三方登录后补手机号），完成绑定+登录
                val data = apiCall { ApiClient.service.login(LoginReq(phone, code, bindTicket)) }
                // The bind ticket and hint are cleared only after a token was saved, so a failed
                // attempt keeps the binding state for a retry.
                if (handle(data, msg, ok)) { bindTicket = null; bindHint = "" }
            } catch (e: ApiException) { msg(e.message) } finally { loading = false }
        }
    }

    fun switchMode(m: String) { mode = m; resetProtect() }
    fun resetProtect() { protectNeeded = false; protectMsg = ""; smsVerify = "" }

    fun loginByPassword(
        msg: (String) -> Unit, ok: () -> Unit,
        smsCode: String = ""
    ) {
        if (phone.length != 11) return msg("请输入 11 位手机号")
        if (password.isBlank()) return msg("请输入密码")
        // A blank smsCode is sent as null, meaning no code; a non-blank one needs at least 4
        // characters.
        if (smsCode.isNotBlank() && smsCode.length < 4) return msg("请输入验证码")
        loading = true
        viewModelScope.launch {
            try {
                val data = apiCall {
                    ApiClient.service.loginPassword(
                        PasswordLoginReq(phone, password, smsCode.takeIf { it.isNotBlank() })
                    )
                }
                protectNeeded = false
                handle(data, msg, ok)
            } catch (e: ApiException) {
                // 6004 表示需要额外验证：记录状态与提示；其余按普通错误提示
                if (e.code == 6004) { protectNeeded = true; protectMsg = e.message }
                msg(e.message)
            } finally { loading = false }
        }
    }

    // 一键登录：凭 accessToken 调用 aliyunLogin 完成登录
    fun loginByOneKey(accessToken: String, msg: (String) -> Unit, ok: () -> Unit) {
        loading = true
        viewModelScope.launch {
            try {
                val data = apiCall { ApiClient.service.aliyunLogin(AliyunLoginReq(accessToken)) }
                handle(data, msg, ok)
            } catch (e: ApiException) {
                msg(e.message)
            } finally { loading = false }
        }
    }

    /**
     * Returns true only when a non-empty token was saved and ok was called; a null data or empty
     * token shows the failure message and returns false.
     */
    private suspend fun handle(data: LoginData?, msg: (String) -> Unit, ok: () -> Unit): Boolean {
        val token = data?.getRealToken().orEmpty()
        if (token.isEmpty()) { msg("登录失败：服务端未返回登录态"); return false }
        TokenStore.save(token, data?.getUserRaw()?.toString())
        ok(); return true
    }

    // ── 第三方登录回来的待绑定/登录态处理 ──
    var bindTicket by mutableStateOf<String?>(null)
    var bindHint by mutableStateOf("")
    var smsVerify by mutableStateOf("")

    /** 第三方首次登录：进入手机号绑定态，前端只需填手机号+验证码，票据留在内存 */
    fun applyThirdBind(ticket: String, nickname: String, channel: String) {
        bindTicket = ticket
        // With an empty nickname the parenthesised part is omitted entirely.
        bindHint = "首次使用${channel}登录" + (if (nickname.isNotBlank()) "（$nickname）" else "") + "，请绑定手机号完成注册"
        // Switching to sms also clears the protect state and smsVerify through resetProtect.
        switchMode("sms")
    }

    /** 解析第三方返回：有 token 时写入 TokenStore 并回调 ok，否则提示失败 */
    suspend fun loginByThirdResult(result: JsonElement?, msg: (String) -> Unit, ok: () -> Unit) {
        // Unlike handle, this reads the token and user straight from raw JSON and leaves
        // bindTicket untouched.
        val token = result?.str("access_token", "token").orEmpty()
        if (token.isEmpty()) { msg("登录失败：服务端未返回登录态"); return }
        TokenStore.save(token, result?.obj("user")?.toString())
        ok()
    }

    /**
     * Stops the countdown loop when the ViewModel is cleared.
     */
    override fun onCleared() { timer?.cancel(); super.onCleared() }
}
