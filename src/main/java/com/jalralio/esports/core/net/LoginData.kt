/*
 * Login response body that accepts two names each for the token and the user; the accessors below
 * pick whichever one is present.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * 登录数据。
 * 字段可能叫 token / access_token、user / user_info，做兼容。
 * user 用宽泛 JsonElement，无论对象/数组/带嵌套都能解析。
 */
@Serializable
data class LoginData(
    val token: String? = null,
    val access_token: String? = null,
    val user: JsonElement? = null,
    val user_info: JsonElement? = null,
    val is_new: Boolean? = null,
) {
    /**
     * Prefers token over access_token, and returns an empty string when both are null.
     */
    fun getRealToken(): String = token ?: access_token ?: ""
    /**
     * Prefers user over user_info.
     */
    fun getUserRaw(): JsonElement? = user ?: user_info
}
