package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

// ─── 钱包模块 ─────────────────────────────────────────────────

/** 用余额支付订单 */
@Serializable
data class WalletPayReq(
    val order_id: Int,
    val channel: String = "douyin",
    val pay_password: String = "",
)
