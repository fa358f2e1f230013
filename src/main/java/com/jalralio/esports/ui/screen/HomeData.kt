/*
 * Loads home-screen banners and notices from public endpoints that need no login, and turns the
 * JSON into model lists. publicGet runs a blocking OkHttp call on the IO dispatcher and returns
 * the body, or null on failure. parseHomeList unwraps the response and applies a mapper to each
 * object. Every network or parse failure ends in an empty list, not an exception.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.Request

/**
 * 免登录 GET（复用 ApiClient.plain）。
 * 失败 / 非 2xx / 无网络返回 null。
 */
private suspend fun publicGet(path: String): String? = withContext(Dispatchers.IO) {
    try {
        // Joins base and path with a single slash, so "base/" plus "/public/banners" gives
        // "base/public/banners".
        val url = (ApiClient.baseUrl.trimEnd('/') + "/" + path.trimStart('/'))
        val req = Request.Builder().url(url).header("Accept", "application/json").get().build()
        // use closes the response; a non-2xx status yields null, which the parser turns into an
        // empty list.
        ApiClient.plain.newCall(req).execute().use { if (it.isSuccessful) it.body?.string() else null }
    } catch (e: Exception) { null }
}

/**
 * 解析后端响应，data 可能是裸数组或 { list: [...] }。
 * 任何异常返回空列表。
 */
private fun <T> parseHomeList(raw: String?, map: (JsonObject) -> T?): List<T> {
    // A literal "null" body counts as empty.
    if (raw.isNullOrBlank() || raw == "null") return emptyList()
    return try {
        val root = ApiClient.json.parseToJsonElement(raw)
        // Takes "data" when the root is an object that has it, otherwise the root itself.
        var node: JsonElement = (root as? JsonObject)?.get("data") ?: root
        val arr = when (node) {
            is JsonArray -> node
            is JsonObject -> (node["list"] as? JsonArray) ?: JsonArray(emptyList())
            else -> JsonArray(emptyList())
        }
        // Non-object elements are skipped, and entries the mapper rejects with null are dropped.
        arr.filterIsInstance<JsonObject>().mapNotNull(map)
    } catch (e: Exception) { emptyList() }
}

/**
 * A missing or non-primitive value gives "".
 */
private fun JsonObject.strOf(key: String): String =
    (this[key] as? JsonPrimitive)?.content ?: ""

/**
 * A missing or non-integer value such as "12.5" gives 0.
 */
private fun JsonObject.intOf(key: String): Int =
    (this[key] as? JsonPrimitive)?.content?.toIntOrNull() ?: 0

// ────────────── 公共接口数据拉取（失败一律返回空） ──────────────

/** 首页轮播 Banner（GET /public/banners）。 */
suspend fun fetchHomeBanners(): List<HomeBanner> = parseHomeList(publicGet("public/banners")) { o ->
    val image = o.strOf("image"); if (image.isBlank()) null
    else HomeBanner(o.intOf(""), o.strOf("title"), image, o.strOf("link"), (o["subtitle"] as? JsonPrimitive)?.contentOrNull)
}

// ────────────── 文案兜底 ──────────────

/** 公告拉取失败 / 为空时的兜底文案。 */
val FALLBACK_NOTICES: List<String> = listOf(
    "",
    "",
    "",
)

/** 平台公告（GET /public/notices）。 */
suspend fun fetchHomeNotices(): List<HomeNotice> = parseHomeList(publicGet("public/notices")) { o ->
    val title = o.strOf("title"); if (title.isBlank()) null
    else HomeNotice(o.intOf(""), title, o.strOf("content"))
}
