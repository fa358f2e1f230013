package com.jalralio.esports

import android.app.Activity
import android.content.Context

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.ui.common.toast

// ── 支付宝绑定（auth_code）───
private suspend fun bindAlipayByCode(code: String) = ApiClient.service.alipayBindByCode(jsonBody("auth_code" to code))

// 支付宝授权信息
private suspend fun fetchAlipayAuthInfo() = ApiClient.service.alipayAuthInfo(jsonBody())

// ── 微信绑定（code）───
private suspend fun bindWechatByCode(code: String) = ApiClient.service.wechatAppBind(jsonBody("code" to code))

// ── 第三方授权绑定：抖音收款 / 抖音登录 ───
// 抖音授权回调（purpose 缺省为 pay 收款账号，login 为抖音登录绑定）
private suspend fun bindDouyinByCode(code: String, purpose: String?) =
    ApiClient.service.douyinBindByCode(jsonBody("code" to code, "purpose" to (purpose ?: "pay")))

/**
 * Any purpose other than "login", including null, counts as the payout-account binding, which
 * matches the "pay" default sent to the server.
 */
private suspend fun Activity.bindDouyinAccount(purpose: String?, code: String) {
    try {
        apiCall { bindDouyinByCode(code, purpose) }
        toast(if (purpose == "login") "抖音绑定成功" else "抖音收款账号绑定成功")
    } catch (e: Exception) { toast(e.message ?: "绑定失败") }
}

// 微信绑定（上报授权 code）
private suspend fun Context.bindWechatAccount(code: String) {
    // Failures are shown as a toast and not rethrown; an exception with no message falls back to a
    // fixed text.
    try {
        apiCall { bindWechatByCode(code) }
        toast("微信绑定成功")
    } catch (e: Exception) { toast(e.message ?: "微信绑定失败") }
}
