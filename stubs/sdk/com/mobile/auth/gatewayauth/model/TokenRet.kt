// Stand-in for the carrier one-click login SDK (com.mobile.auth.gatewayauth.model), not the SDK.
package com.mobile.auth.gatewayauth.model

import org.json.JSONObject

class TokenRet(var code: String? = null, var msg: String? = null, var token: String? = null) {

    fun toJsonString(): String = JSONObject().put("code", code).put("msg", msg).put("token", token).toString()

    companion object {
        fun fromJson(json: String?): TokenRet? = runCatching {
            val o = JSONObject(json ?: return null)
            TokenRet(o.optString("code"), o.optString("msg"), o.optString("token").takeIf { o.has("token") })
        }.getOrNull()
    }
}
