package com.jalralio.esports.ui.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.openUrl
import com.jalralio.esports.core.net.str
import com.ss.android.dypay.api.DyPay
import com.ss.android.dypay.api.IDyPayResultCallback
import kotlinx.serialization.json.JsonObject

/** 沿 ContextWrapper 链向上找回宿主 Activity，找不到返回 null。 */
fun Context.findHostActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext?.findHostActivity()
    else -> null
}

/**
 * 发起渠道支付，统一返回 [PayLaunchResult]：
 *  - 抖音 App 直付：调抖音支付 SDK 拉起抖音 App；抖音支付不可用时返回 [PayLaunchResult.NEED_DOUYIN_APP]。
 *  - 其余情况：取参数里的支付 URL 交给 openUrl 打开。
 */
fun startChannelPay(context: Context, channel: String, payParams: JsonObject?): PayLaunchResult {
    if (payParams == null) return PayLaunchResult.UNAVAILABLE
    // 抖音 App 直付（channel=douyin + app_params.prepayid）：调抖音支付 SDK 拉起抖音 App 完成支付。
    if (channel == "douyin") {
        val app = payParams.obj("app_params")
        val prepayId = app?.str("prepayid").orEmpty()
        val activity = context.findHostActivity()
        // Missing app_params or prepayid, or no host Activity, falls through to the URL path
        // below.
        if (app != null && prepayId.isNotBlank() && activity != null) {
            // 抖音支付不可用时引导安装抖音 App
            if (!DyPay.isDypayAppUsable(context)) return PayLaunchResult.NEED_DOUYIN_APP
            val merchantAppId = app.str("appid")
            val params = buildMap<String, String> {
                put("appid", merchantAppId)
                put("partnerid", app.str("partnerid"))
                put("prepayid", prepayId)
                put("package", app.str("package"))
                put("noncestr", app.str("noncestr"))
                put("timestamp", app.str("timestamp"))
                put("sign", app.str("sign"))
            }
            // LAUNCHED only means pay() did not throw. The payment outcome is not reported through
            // this function.
            val launched = runCatching {
                DyPay.setAppId(merchantAppId)
                DyPay(activity).pay(params, object : IDyPayResultCallback {
                    override fun onResult(result: Map<String, String>) { /* 结果不在此处处理 */ }
                }, false)
            }.isSuccess
            // SDK 调起失败时退回到支付 URL
            if (launched) return PayLaunchResult.LAUNCHED
        }
    }
    // 其余情况：用参数中的支付 URL 打开支付页
    val url = payParams.str("h5_url", "pay_url", "mweb_url", "url", "qr_url", "code_url")
    // A blank URL ends as UNAVAILABLE; openUrl reports its own failure to open as a toast.
    if (url.isNotBlank()) { openUrl(context, url); return PayLaunchResult.LAUNCHED }
    return PayLaunchResult.UNAVAILABLE
}
