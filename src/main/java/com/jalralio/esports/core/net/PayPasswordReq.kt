package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

/** 支付密码请求 */
@Serializable
data class PayPasswordReq(
    val password: String,
    val old_password: String? = null,
)
