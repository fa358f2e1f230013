package com.jalralio.esports.push

import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.PushTokenReq
import com.jalralio.esports.core.net.UnbindPushReq
import com.jalralio.esports.core.net.apiCall
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 极光推送：同意隐私政策后 [init]；登录后以用户 id 为别名 [bindAlias]，退出登录时 [unbindAlias]。
 * 有注册 ID 时一并上报给服务端（me/push-token），解绑时通知服务端。
 */
object PushManager {
    private const val PROVIDER = "jpush"

    @Volatile
    private var started = false
    private var sequence = 0

    fun init(context: Context) {
        if (started) return
        started = true
        JPushInterface.init(context.applicationContext)
    }

    /** 以 userId 为别名；userId 无效（≤0）时不绑定。 */
    fun bindAlias(context: Context, userId: Int) {
        if (userId <= 0) return
        val app = context.applicationContext
        JPushInterface.setAlias(app, ++sequence, userId.toString())
        val regId = JPushInterface.getRegistrationID(app)
        if (regId.isNotBlank()) MainScope().launch {
            runCatching { apiCall { ApiClient.service.reportPushToken(PushTokenReq(provider = PROVIDER, token = regId)) } }
        }
    }

    fun unbindAlias(context: Context) {
        val app = context.applicationContext
        JPushInterface.deleteAlias(app, ++sequence)
        if (JPushInterface.getRegistrationID(app).isNotBlank()) MainScope().launch {
            runCatching { apiCall { ApiClient.service.unbindPushToken(UnbindPushReq(PROVIDER)) } }
        }
    }
}
