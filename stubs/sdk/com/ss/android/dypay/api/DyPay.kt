// Stand-in for the Douyin pay SDK (com.ss.android.dypay.api), not the SDK: it pays nothing. The
// Douyin app counts as usable only when its package is on the device; every pay() reports back
// unpaid ("not_installed" when the app is not usable, else "unpaid").
package com.ss.android.dypay.api

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

interface IDyPayResultCallback {
    fun onResult(result: Map<String, String>)
}

class DyPay(private val activity: Activity) {

    fun pay(params: Map<String, String>, callback: IDyPayResultCallback, showLoading: Boolean) {
        val status = if (isDypayAppUsable(activity)) "unpaid" else "not_installed"
        callback.onResult(mapOf("status" to status, "prepayid" to params["prepayid"].orEmpty()))
    }

    companion object {
        private const val DOUYIN_PACKAGE = "com.ss.android.ugc.aweme"

        @Volatile var merchantAppId: String = ""
            private set

        fun setAppId(appId: String) { merchantAppId = appId }

        fun isDypayAppUsable(context: Context): Boolean = try {
            context.packageManager.getPackageInfo(DOUYIN_PACKAGE, 0); true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
