package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

/** 密码登录请求 */
@Serializable
data class PasswordLoginReq(
    val phone: String,
    val password: String,
    val sms_code: String? = null,
)
