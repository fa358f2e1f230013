/*
 * Starts WeChat app sign-in and routes its one reply back to the caller. login stores the callback
 * with a fresh random state and sends the request; consume fires that callback once when a reply's
 * state matches; cancel clears both. Only the latest login waits for a reply.
 */
package com.jalralio.esports.ui.common

import android.content.Context
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.security.SecureRandom

/**
 * 微信 OpenSDK 登录封装（移动端应用授权登录 / snsapi_userinfo）。
 *
 * 流程：
 *  1. 业务方调 [login]，内部调起微信客户端，并暂存回调。
 *  2. 微信回传的 [SendAuth.Resp] 交给 [consume]，由它把 `(code, error)` 投递回 [login] 提供的 callback。
 */
object WechatAuth {

    private val DEFAULT_APP_ID: String = "YOUR_WECHAT_APP_ID"

    /** 当前等待中的微信授权回调，由 [consume] 派发。 */
    private var pending: ((code: String?, error: String?) -> Unit)? = null

    /** 当前等待中的授权请求所携带的 state，回传时需一致。 */
    private var pendingState: String? = null

    private val random = SecureRandom()

    /**
     * Yields the prefix plus 32 hex digits, two per random byte, so the state is 40 characters in
     * all.
     */
    private fun newState(): String {
        val bytes = ByteArray(16)
        random.nextBytes(bytes)
        return "esports_" + bytes.joinToString("") { "%02x".format(it) }
    }

    private fun appId(): String = DEFAULT_APP_ID

    internal fun api(context: Context): IWXAPI? {
        val id = appId()
        // A blank id makes login report that sign-in is not configured.
        if (id.isBlank()) return null
        return WXAPIFactory.createWXAPI(context.applicationContext, id, true)
            .apply { registerApp(id) }
    }

    /**
     * 主动拉起微信授权登录：
     *  - 未装/未配置微信或拉起失败：立即通过 [onResult] 报错；
     *  - 拉起成功：结果经 [consume] 回到 [onResult]，
     *    回传形式 `(code, null)`、`(null, errMsg)`，用户取消时为 `(null, null)`。
     */
    fun login(
        context: Context,
        onResult: (code: String?, error: String?) -> Unit,
    ) {
        val iwx = api(context)
        if (iwx == null) {
            onResult(null, "微信登录未配置，请联系客服")
            return
        }
        if (!iwx.isWXAppInstalled) {
            onResult(null, "未安装微信客户端")
            return
        }
        // The callback and state are stored before sending so consume can match the reply; a
        // second login overwrites them, and the earlier callback is never called.
        val expectedState = newState()
        pending = onResult
        pendingState = expectedState
        val req = SendAuth.Req().apply {
            scope = AUTH_SCOPE
            state = expectedState
        }
        // On send failure the slot is cleared so no later reply reaches this callback.
        if (!iwx.sendReq(req)) {
            pending = null
            pendingState = null
            onResult(null, "拉起微信失败，请重试")
        }
    }

    /**
     * 用微信回传结果通知：根据 errCode 把 code / error 路由给挂起的回调，
     * 然后释放 pending 槽位。没有挂起的回调或 state 不匹配时返回 false。
     */
    fun consume(resp: SendAuth.Resp): Boolean {
        val callback = pending ?: return false
        val expectedState = pendingState
        // A mismatched state leaves the pending callback waiting for its own reply.
        if (expectedState == null || resp.state != expectedState) return false
        // Cleared before calling back, so a callback that starts a new login keeps its new slot.
        pending = null
        pendingState = null
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> callback(resp.code, null)
            BaseResp.ErrCode.ERR_USER_CANCEL -> callback(null, null)
            else -> callback(null, resp.errStr?.takeIf { it.isNotBlank() } ?: "微信授权失败")
        }
        return true
    }

    /** 主动取消：清空 pending，之后的回传不会再调到旧回调。 */
    fun cancel() {
        pending = null
        pendingState = null
    }

    private const val AUTH_SCOPE = "snsapi_userinfo"
}
