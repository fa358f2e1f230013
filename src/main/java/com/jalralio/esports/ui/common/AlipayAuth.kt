/*
 * Runs the Alipay SDK authorization off the main thread on the IO dispatcher and reduces its
 * result map to an auth code or error message pair.
 */
package com.jalralio.esports.ui.common

import android.app.Activity
import com.alipay.sdk.app.AuthTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 支付宝授权。
 *
 * @return Pair(authCode, errMsg) —— 成功时 authCode 非空；用户取消时两者均为 null；失败时 errMsg 为提示文案。
 */
object AlipayAuth {
    suspend fun auth(activity: Activity, authInfo: String): Pair<String?, String?> = withContext(Dispatchers.IO) {
        // Any thrown exception becomes a null code plus its message, or a retry prompt.
        runCatching {
            val result = AuthTask(activity).authV2(authInfo, true) ?: emptyMap()
            // resultStatus takes precedence over result_code; with neither, status is empty.
            val status = (result["resultStatus"] ?: result["result_code"] ?: "").trim()
            val resultStr = (result["result"] ?: "").trim()
            // 顶层可能直接带 auth_code；否则从 result 字符串里正则提取
            var authCode = (result["auth_code"] ?: "").trim()
            if (authCode.isEmpty() && resultStr.isNotEmpty()) {
                // Captures up to the next ampersand, e.g. "success=true&auth_code=abc&x=1" gives
                // "abc".
                val m = Regex("auth_code=([^&]+)").find(resultStr)
                if (m != null) authCode = m.groupValues[1].trim()
            }
            when {
                status == "9000" && authCode.isNotEmpty() -> authCode to null
                status == "6001" -> null to null
                // A code with no status still counts as success.
                status.isEmpty() && authCode.isNotEmpty() -> authCode to null
                else -> null to "支付宝授权失败（$status）"
            }
        }.getOrElse { (null to "支付宝授权失败：${it.message ?: "请重试"}") }
    }
}
