/*
 * Serializable withdrawal request; channel, account and password have defaults when omitted.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class WithdrawReq(
    val amount: String,
    val channel: String = "douyin",
    val account: String = "",
    val pay_password: String = "",
)
