// Stand-in for the carrier one-click login SDK (com.mobile.auth.gatewayauth), not the SDK: no
// carrier gateway is reached. As on this machine there is no carrier network, so the environment
// check and every token request fail, unless a test sets [PhoneNumberAuthHelper.standInToken]
// (what the gateway would hand out for the SIM's number).
package com.mobile.auth.gatewayauth

import android.content.Context
import com.mobile.auth.gatewayauth.model.TokenRet

interface TokenResultListener {
    /** [ret] is a TokenRet as JSON. */
    fun onTokenSuccess(ret: String?)
    fun onTokenFailed(ret: String?)
}

object ResultCode {
    const val CODE_SUCCESS = "600000"
    const val CODE_START_AUTHPAGE_SUCCESS = "600001"
    const val CODE_ERROR_NO_MOBILE_NETWORK_FAIL = "600008"
    const val CODE_ERROR_ENV_CHECK_SUCCESS = "600024"
    const val CODE_ERROR_USER_CANCEL = "700000"
}

class PhoneNumberAuthHelper private constructor(private var listener: TokenResultListener?) {

    fun setAuthListener(listener: TokenResultListener?) { this.listener = listener }

    fun setAuthSDKInfo(secret: String) {}

    fun checkEnvAvailable(type: Int) {
        if (standInToken == null) fail() else listener?.onTokenSuccess(TokenRet(ResultCode.CODE_ERROR_ENV_CHECK_SUCCESS, "终端环境检查成功").toJsonString())
    }

    /** Shows the carrier's page, then hands back the token; the stand-in skips the page. */
    fun getLoginToken(context: Context, timeout: Int) {
        val token = standInToken ?: return fail()
        listener?.onTokenSuccess(TokenRet(ResultCode.CODE_START_AUTHPAGE_SUCCESS, "唤起授权页成功").toJsonString())
        listener?.onTokenSuccess(TokenRet(ResultCode.CODE_SUCCESS, "获取token成功", token).toJsonString())
    }

    fun quitLoginPage() {}

    private fun fail() {
        listener?.onTokenFailed(TokenRet(ResultCode.CODE_ERROR_NO_MOBILE_NETWORK_FAIL, "移动网络未开启").toJsonString())
    }

    companion object {
        const val SERVICE_TYPE_LOGIN = 2

        /** Stand-in only: the token the gateway hands out, or null for no carrier network. */
        @Volatile var standInToken: String? = null

        @Volatile private var instance: PhoneNumberAuthHelper? = null

        fun getInstance(context: Context, listener: TokenResultListener?): PhoneNumberAuthHelper =
            (instance ?: PhoneNumberAuthHelper(listener).also { instance = it }).also { it.listener = listener }
    }
}
