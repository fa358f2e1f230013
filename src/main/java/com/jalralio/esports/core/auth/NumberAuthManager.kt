/*
 * Wraps the carrier one-tap login SDK in two steps. init must run first: it creates the shared
 * helper and starts an environment check, whose asynchronous result sets the ready flag. login
 * then reuses that helper, installs a listener for this call only and requests a login token.
 * Through onResult it reports success with the token, or failure with a message.
 */
package com.jalralio.esports.core.auth

import android.app.Activity
import android.content.Context
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.ResultCode
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet

/**
 * 本机号码一键登录（运营商号码认证 SDK）。
 *
 * [init] 在同意隐私政策后调用，检查终端环境；环境可用时 [isReady] 为 true。
 * [login] 唤起授权页，结果回调 `(success, payloadOrToken)`：成功时为 token，失败时为提示文案（用户取消为空）。
 */
object NumberAuthManager {
    private const val AUTH_SECRET = "YOUR_NUMBER_AUTH_SECRET"
    /**
     * Passed to getLoginToken as milliseconds, so the token request is limited to five seconds.
     */
    private const val TIMEOUT_MS = 5000

    /**
     * Stays null until init runs; while it is null, login fails at once with a message.
     */
    private var helper: PhoneNumberAuthHelper? = null

    /**
     * Volatile so that a value written in an SDK callback is seen by any thread that calls
     * isReady.
     */
    @Volatile
    private var ready = false

    fun init(context: Context) {
        val h = PhoneNumberAuthHelper.getInstance(context.applicationContext, object : TokenResultListener {
            override fun onTokenSuccess(ret: String?) {
                // Only the environment-check success code sets ready; an unparsable result or any
                // other code clears it.
                ready = TokenRet.fromJson(ret)?.code == ResultCode.CODE_ERROR_ENV_CHECK_SUCCESS
            }
            override fun onTokenFailed(ret: String?) { ready = false }
        })
        h.setAuthSDKInfo(AUTH_SECRET)
        helper = h
        h.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN)
    }

    fun isReady(): Boolean = ready

    fun login(activity: Activity, onResult: (success: Boolean, payloadOrToken: String) -> Unit) {
        // Checks only that init has run, not ready, so login can start before the environment
        // check has reported.
        val h = helper ?: return onResult(false, "一键登录还没准备好，请稍候或使用验证码登录")
        h.setAuthListener(object : TokenResultListener {
            override fun onTokenSuccess(ret: String?) {
                val r = TokenRet.fromJson(ret) ?: return
                // 600001 只表示授权页已唤起，等待下一次回调
                if (r.code != ResultCode.CODE_SUCCESS) return
                // The authorization page is closed before the caller is told, on success and on
                // failure alike.
                h.quitLoginPage()
                onResult(true, r.token.orEmpty())
            }
            override fun onTokenFailed(ret: String?) {
                val r = TokenRet.fromJson(ret)
                h.quitLoginPage()
                // A blank SDK message falls back to the fixed prompt.
                onResult(false, if (r?.code == ResultCode.CODE_ERROR_USER_CANCEL) "" else r?.msg?.takeIf { it.isNotBlank() } ?: "一键登录失败，请使用验证码登录")
            }
        })
        // The result arrives later through the listener installed above, so that listener must be
        // set before this call.
        h.getLoginToken(activity, TIMEOUT_MS)
    }
}
