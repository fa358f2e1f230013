/*
 * Sends the WeChat authorization code to the login endpoint and branches on the reply. If binding
 * is required, the bind ticket and nickname go to the view model's phone-binding flow; otherwise
 * the whole reply goes to the view model's third-party login. Each ApiException becomes a toast
 * and ends the call.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.str

/**
 * 微信登录：
 *   - 需要绑定（need_bind）→ 进入绑定手机号流程
 *   - 否则按第三方登录结果完成登录（onLoggedIn）
 *   - 接口错误以 toast 提示
 */
suspend fun loginByWechat(
    vm: LoginViewModel,
    code: String,
    context: Context,
    onLoggedIn: () -> Unit,
) {
    // A failed request returns here, so no field of data is read.
    val data = try {
        apiCall { ApiClient.service.wechatAppLogin(jsonBody("code" to code)) }
    } catch (e: ApiException) {
        showToast(context, e.message)
        return
    }

    try {
        if (data.bool("need_bind")) {
            val bindTicket = data.str("bind_ticket")
            if (bindTicket.isBlank()) {
                showToast(context, "微信授权已失效，请重试")
                return
            }
            vm.applyThirdBind(bindTicket, data.str("nickname"), "微信")
            showToast(context, "首次使用微信登录，请绑定手机号")
            return
        }
        vm.loginByThirdResult(data, { showToast(context, it) }, onLoggedIn)
    } catch (e: ApiException) {
        showToast(context, e.message)
    }
}
