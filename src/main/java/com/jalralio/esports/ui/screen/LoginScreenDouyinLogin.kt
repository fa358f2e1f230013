/*
 * Performs the Douyin app login as a suspend function object, posting the Douyin code with a fixed
 * app client tag and branching on the response. If the server asks for binding, the ticket and
 * nickname go to the view model's third-party bind flow. Otherwise the view model completes the
 * login and calls onLoggedIn on success. An ApiException becomes a toast.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.CoroutineScope

internal class LoginScreenDouyinLogin(
  private val vm: LoginViewModel,
  private val douyinCode: String,
  private val appContext: Context,
  private val onLoggedIn: () -> Unit
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      val resp = apiCall {
        ApiClient.service.douyinAppLogin(
          jsonBody(
            "code" to douyinCode,
            "client" to "app"
          )
        )
      }
      if (bool(resp, "need_bind")) {
        val ticket = str(resp, "bind_ticket")
        // A blank bind_ticket stops the flow with a toast before the view model is touched, since
        // binding cannot go on without it.
        if (ticket.isBlank()) {
          showToast(appContext, "抖音授权已失效，请重试")
          return
        }
        vm.applyThirdBind(ticket, str(resp, "nickname"), "抖音")
        showToast(appContext, "首次使用抖音登录，请绑定手机号")
      } else {
        vm.loginByThirdResult(
          resp,
          { showToast(appContext, it) },
          { onLoggedIn() }
        )
      }
    } catch (e: ApiException) {
      showToast(appContext, e.message)
    }
  }
}
