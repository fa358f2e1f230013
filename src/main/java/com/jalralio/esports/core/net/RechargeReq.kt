package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

// 抖音账户充值
@Serializable
data class RechargeReq(
    val amount: String,
    val channel: String = "douyin",
    val scene: String = "app",
)
