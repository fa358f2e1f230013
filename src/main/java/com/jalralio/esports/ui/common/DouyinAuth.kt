/*
 * Runs one Douyin authorization-code login at a time: login checks the Douyin app can be reached
 * and supports authorization, stores the caller's callback in pending, then launches
 * authorization. The response arrives later through consume, which hands it to the stored callback
 * once and clears it; cancel drops the callback so nothing is delivered.
 */
package com.jalralio.esports.ui.common

import android.app.Activity
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi

/**
 * 抖音开放平台授权登录。
 *
 * 流程：
 *   1. login() 校验 clientKey → DouYinOpenApiFactory.create → 查装/查授权支持 → 暂存回调
 *      → authorize() 拉起抖音拿授权码；
 *   2. 抖音回调入口收到响应后转交 [consume]，把结果交给暂存的回调。
 */
object DouyinAuth {

    /** 仅用户基本信息 */
    private const val AUTH_SCOPE = "user_info"

    /** 暂存的回调：成功返回 authCode；失败返回 error */
    private var pending: ((authCode: String?, error: String?) -> Unit)? = null

    /**
     * 拉起抖音授权登录。回调：
     * - authCode：已拿到授权码；
     * - error ：未配置/未装抖音/不支持授权/拉起或授权失败；
     * - 用户取消时两者均为 null。
     */
    fun login(activity: Activity, onResult: (authCode: String?, error: String?) -> Unit) {
        if ("YOUR_DOUYIN_CLIENT_KEY".isBlank()) {
            onResult(null, "抖音登录未配置，请联系客服")
            return
        }
        // Any exception from creating the API becomes a null api and an error result rather than a
        // crash.
        val api = kotlin.runCatching { DouYinOpenApiFactory.create(activity) }.getOrNull()
        if (api == null) {
            onResult(null, "抖音登录暂不可用，请重试")
            return
        }
        if (!api.isAppInstalled) {
            onResult(null, "未安装抖音客户端")
            return
        }
        if (!api.isAppSupportAuthorization) {
            onResult(null, "当前抖音版本不支持授权登录，请升级抖音")
            return
        }
        // Stored before authorize so consume can find it; a second login replaces an earlier
        // callback without invoking it.
        pending = onResult
        val req = Authorization.Request().apply {
            clientKey = "YOUR_DOUYIN_CLIENT_KEY"
            scope = AUTH_SCOPE
            state = "luyi_${System.currentTimeMillis()}"
        }
        if (!api.authorize(req)) {
            pending = null
            onResult(null, "拉起抖音失败，请重试")
        }
    }

    /**
     * 处理抖音回调的授权响应。
     * @return true 表示已处理的授权响应；false 表示非授权响应或无待处理的回调。
     */
    fun consume(resp: BaseResp): Boolean {
        // Returning false leaves responses that are not ours to other handlers.
        if (pending == null) return false
        if (resp !is Authorization.Response) return false
        val cb = pending!!
        pending = null
        when {
            // A success with a blank code falls through to the error branch.
            resp.isSuccess && !resp.authCode.isNullOrBlank() -> cb(resp.authCode, null)
            resp.isCancel -> cb(null, null)                       // 用户取消：不提示
            else -> cb(null, resp.errorMsg?.takeIf { it.isNotBlank() } ?: "抖音授权失败")
        }
        return true
    }

    /** 丢弃进行中的授权回调 */
    fun cancel() { pending = null }
}
