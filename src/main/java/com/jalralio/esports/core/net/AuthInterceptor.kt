/*
 * Adds a JSON Accept header, a bearer token when one is stored, and device description headers to
 * each outgoing request before passing it down the chain.
 */
package com.jalralio.esports.core.net

import com.jalralio.esports.core.DeviceInfo
import okhttp3.Interceptor
import okhttp3.Response

internal class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Read on every request rather than kept here, so a saved or cleared token applies from
        // the next call.
        val token = TokenStore.tokenBlocking()
        val req = chain.request().newBuilder()
            .header("Accept", "application/json")
            .apply {
                if (token.isNotEmpty()) header("Authorization", "Bearer $token")
                // 设备信息头尽力而为，出错时跳过剩余的头
                runCatching {
                    header("X-Device-Id", DeviceInfo.id())
                        .header("X-Platform", DeviceInfo.platform)
                        .header("X-Device-Name", DeviceInfo.name())
                        .header("X-System-Version", DeviceInfo.systemVersion)
                        .header("X-App-Version", DeviceInfo.appVersion)
                }
            }
            .build()
        return chain.proceed(req)
    }
}
