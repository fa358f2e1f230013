/*
 * Reads loosely typed JSON responses through lenient readers that try several keys in order and
 * fall back to empty, zero or false instead of throwing. Each reader does its work in a nullable
 * JsonElement receiver form; a JsonObject form and top-level aliases delegate to it. Builds
 * request bodies from key-value pairs, formats amounts to two decimals and maps status and service
 * codes to display text.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

// 订单服务类型与状态文本、响应解析、金额格式化和 JSON 请求体辅助
fun serviceTypeText(type: Int): String = when (type) {
    1 -> "排位"
    2 -> "陪玩"
    3 -> "代肝"
    else -> "其他"
}

/**
 * Skips keys that are missing or explicitly JSON null, so {"a":null,"b":"x"} read with keys a then
 * b yields "x"; no keys yields null.
 */
private fun JsonObject.firstOf(keys: Array<out String>): JsonElement? =
    keys.firstNotNullOfOrNull { k -> this[k]?.takeIf { it !is JsonNull } }

/**
 * An object or array under the first usable key gives "" without trying later keys; numbers and
 * booleans come back as literal text, e.g. 5 becomes "5".
 */
fun JsonElement?.str(vararg keys: String): String {
    val o = this as? JsonObject ?: return ""
    return when (val v = o.firstOf(keys)) {
        is JsonPrimitive -> v.content
        else -> ""
    }
}

/**
 * The cast makes the call resolve to the nullable-receiver overload; without it this JsonObject
 * overload would call itself forever.
 */
fun JsonObject.str(vararg keys: String): String = (this as JsonElement).str(*keys)

/**
 * Both 12.5 and "12.5" give 12.5; missing keys and unparseable text give 0.0, the same as a real
 * zero.
 */
fun JsonElement?.num(vararg keys: String): Double {
    val o = this as? JsonObject ?: return 0.0
    return when (val v = o.firstOf(keys)) {
        is JsonPrimitive -> v.content.toDoubleOrNull() ?: 0.0
        else -> 0.0
    }
}

fun JsonObject.num(vararg keys: String): Double = (this as JsonElement).num(*keys)

/**
 * Parses as Double first so decimal text is accepted, then truncates toward zero: "3.9" gives 3,
 * "-3.9" gives -3.
 */
fun JsonElement?.int(vararg keys: String): Int {
    val o = this as? JsonObject ?: return 0
    return when (val v = o.firstOf(keys)) {
        is JsonPrimitive -> v.content.toDoubleOrNull()?.toInt() ?: 0
        else -> 0
    }
}

fun JsonObject.int(vararg keys: String): Int = (this as JsonElement).int(*keys)

/**
 * Only the exact texts true and 1 count as true; "True" or 2 give false.
 */
fun JsonElement?.bool(vararg keys: String): Boolean {
    val o = this as? JsonObject ?: return false
    return when (val v = o.firstOf(keys)) {
        is JsonPrimitive -> v.content == "true" || v.content == "1"
        else -> false
    }
}

fun JsonObject.bool(vararg keys: String): Boolean = (this as JsonElement).bool(*keys)

fun JsonElement?.list(vararg keys: String): List<JsonElement> {
    val o = this as? JsonObject ?: return emptyList()
    return when (val v = o.firstOf(keys)) {
        is JsonArray -> v.toList()
        is JsonPrimitive -> {
            // For example "[1,2]" gives two elements, "{}" gives a one-element list, and text that
            // is not JSON gives an empty list.
            val s = v.content
            if (s.isBlank()) {
                emptyList()
            } else {
                // 字段可能是以字符串形式存放的 JSON
                runCatching { ApiClient.json.parseToJsonElement(s) }.getOrNull()?.let { parsed ->
                    if (parsed is JsonArray) parsed.toList() else listOf(parsed)
                } ?: emptyList()
            }
        }
        else -> emptyList()
    }
}

fun JsonObject.list(vararg keys: String): List<JsonElement> = (this as JsonElement).list(*keys)

/**
 * Returns null when the first usable value is not an object, even if a later key holds one.
 */
fun JsonElement?.obj(vararg keys: String): JsonObject? {
    val o = this as? JsonObject ?: return null
    return o.firstOf(keys) as? JsonObject
}

fun JsonObject.obj(vararg keys: String): JsonObject? = (this as JsonElement).obj(*keys)

// The readers above as plain functions, and under the other names their callers use.
@JvmName("strFrom") fun str(el: JsonElement?, vararg keys: String): String = el.str(*keys)
@JvmName("numFrom") fun num(el: JsonElement?, vararg keys: String): Double = el.num(*keys)
@JvmName("intFrom") fun int(el: JsonElement?, vararg keys: String): Int = el.int(*keys)
@JvmName("boolFrom") fun bool(el: JsonElement?, vararg keys: String): Boolean = el.bool(*keys)
@JvmName("listFrom") fun list(el: JsonElement?, vararg keys: String): List<JsonElement> = el.list(*keys)
@JvmName("objFrom") fun obj(el: JsonElement?, vararg keys: String): JsonObject? = el.obj(*keys)
fun JsonElement?.intFromObject(vararg keys: String): Int = this.int(*keys)
@JvmName("intFromObjectOf") fun intFromObject(el: JsonElement?, vararg keys: String): Int = el.int(*keys)
fun JsonElement?.int_(vararg keys: String): Int = this.int(*keys)
@JvmName("intOf_") fun int_(el: JsonElement?, vararg keys: String): Int = el.int(*keys)
fun JsonElement?.intFromElement(vararg keys: String): Int = this.int(*keys)
@JvmName("intFromElementOf") fun intFromElement(el: JsonElement?, vararg keys: String): Int = el.int(*keys)
fun JsonElement?.intField(vararg keys: String): Int = this.int(*keys)
fun JsonElement?.intOf(vararg keys: String): Int = this.int(*keys)
@JvmName("pageListOf") fun pageList(el: JsonElement?): List<JsonObject> = el.pageList()

/**
 * Accepts a bare array, or an object whose first non-null key among list, data, items and records
 * holds one; if that key holds an object instead, later keys are not tried and the result is
 * empty. Non-object entries are dropped.
 */
fun JsonElement?.pageList(): List<JsonObject> {
    val arr: List<JsonElement> = when (this) {
        is JsonArray -> this.toList()
        is JsonObject -> (this.firstOf(arrayOf("list", "data", "items", "records")) as? JsonArray)?.toList()
            ?: emptyList()
        else -> emptyList()
    }
    return arr.filterIsInstance<JsonObject>()
}

/**
 * List items become strings, with null as "", so listOf(1, null) becomes ["1",""]; other types use
 * toString, and a repeated key keeps its last value.
 */
fun jsonBody(vararg pairs: Pair<String, Any?>): JsonObject = buildJsonObject {
    for ((k, v) in pairs) when (v) {
        null -> put(k, JsonNull)
        is Boolean -> put(k, v)
        is Int -> put(k, v)
        is Long -> put(k, v)
        is Float -> put(k, v)
        is Double -> put(k, v)
        is Number -> put(k, v)
        is List<*> -> putJsonArray(k) { v.forEach { add(JsonPrimitive(it?.toString() ?: "")) } }
        is JsonElement -> put(k, v)
        else -> put(k, v.toString())
    }
}

/**
 * Numbers are used directly and other values are parsed from their text, so "7" gives "7.00" and
 * null or "abc" give "0.00".
 */
fun money(v: Any?): String = "%.2f".format((v as? Number)?.toDouble() ?: v?.toString()?.toDoubleOrNull() ?: 0.0)

fun moneyOf(el: JsonElement?, vararg keys: String): String = money(el.num(*keys))
@JvmName("moneyOfElement") fun JsonElement?.moneyOf(vararg keys: String): String = moneyOf(this, *keys)

fun stringList(el: JsonElement?): List<String> {
    el ?: return emptyList()
    return try {
        when (el) {
            is JsonArray -> el.mapNotNull { (it as? JsonPrimitive)?.content }.filter { it.isNotBlank() }
            is JsonPrimitive -> parseJsonArray(el.content)
            else -> emptyList()
        }
    } catch (e: Exception) {
        emptyList()
    }
}

/**
 * Text that is not a JSON array is kept as one item, so "abc" and "5" each yield a one-element
 * list.
 */
private fun parseJsonArray(raw: String): List<String> {
    if (raw == "null" || raw.isBlank()) return emptyList()
    return try {
        val parsed = ApiClient.json.parseToJsonElement(raw)
        if (parsed is JsonArray) parsed.mapNotNull { (it as? JsonPrimitive)?.content } else listOf(raw)
    } catch (e: Exception) {
        listOf(raw)
    }
}

fun orderStatusText(status: Int): String = when (status) {
    0 -> "待支付"
    1 -> "待接单"
    2 -> "进行中"
    3 -> "待验收"
    4 -> "订单结束"
    5 -> "已取消"
    6 -> "纠纷中"
    7 -> "已退款"
    8 -> "待上号"
    9 -> "待打手确认"
    else -> "未知"
}
