package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

/** 创建支付请求体。 */
@Serializable
data class CreatePayReq(
    val order_id: Int,
    /** 支付渠道，默认 douyin */
    val channel: String = "douyin",
    /** 金额，可空，默认不传 */
    val amount: String? = null,
    /** 调起场景，默认 app */
    val scene: String = "app",
    /** 可空，默认不传 */
    val ret: String? = null,
)
