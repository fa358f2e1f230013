package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

/** 钱包总览 data */
@Serializable
data class WalletData(
    @Serializable(with = LenientString::class)
    val balance: String = "0.00",
    @Serializable(with = LenientString::class)
    val frozen_balance: String = "0.00",
    @Serializable(with = LenientString::class)
    val total_income: String = "0.00",
    @Serializable(with = LenientBoolean::class)
    val is_member: Boolean = false,
    @Serializable(with = LenientString::class)
    val min_withdraw_amount: String = "2.00",
)
