/*
 * Runs one suspending API request and returns the envelope's data, or throws an ApiException with
 * a user-facing message. Cancellation is rethrown unchanged. HTTP errors try the server's JSON
 * message first and fall back to text based on the status code.
 */
package com.jalralio.esports.core.net

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import retrofit2.HttpException

internal val Context.luyiStore: DataStore<Preferences> by preferencesDataStore(name = "luyi")

/**
 * 执行一次 API 调用并解信封：
 *  - 成功（code == 0）返回 data
 *  - 业务失败（code != 0）抛 [ApiException]，message 为后端给的提示
 *  - HTTP 非 2xx 把后端 JSON 的 `message` 字段提出来（401 → "请重新登录"）
 *  - IO 错误 → "网络异常，请检查网络后重试"
 */
suspend fun <T> apiCall(block: suspend () -> ApiEnvelope<T>): T {
    val envelope =
        try {
            block()
        } catch (e: ApiException) {
            throw e
        } catch (e: HttpException) {
            throw ApiException(e.code(), parseHttpError(e))
        } catch (e: IOException) {
            throw ApiException(-1, "网络异常，请检查网络后重试")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiException(-1, "数据解析失败，请稍后再试")
        }
    if (envelope == null) throw ApiException(-1, "服务无响应，请稍后再试")
    if (envelope.code != 0) throw ApiException(envelope.code, envelope.message ?: "请求失败")
    // A success without data gives null, which the JsonElement? readers in Api.kt accept.
    @Suppress("UNCHECKED_CAST")
    return envelope.data as T
}

private fun parseHttpError(e: HttpException): String {
    // Reading the error body can itself fail; a failure or a blank body falls through to the
    // status-code text.
    val raw = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
    if (!raw.isNullOrBlank()) {
        runCatching { (ApiClient.json.parseToJsonElement(raw).jsonObject["message"] as? JsonPrimitive)?.content }
            .getOrNull()
            ?.let { if (it.isNotBlank()) return it }
    }
    // Example: a 503 with no usable body message gives the server-busy text, and a 418 gives the
    // generic text with the code.
    return when (e.code()) {
        401 -> "登录已过期，请重新登录"
        403 -> "没有操作权限"
        404 -> "接口不存在"
        in 500..599 -> "服务器开小差了，请稍后再试"
        429 -> "操作过于频繁，请稍后再试"
        else -> "请求失败（${e.code()}）"
    }
}
