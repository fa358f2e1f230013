package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

/** 顾客身份。 */
@Serializable
data class CustomerRef(
    @Serializable(LenientInt::class) val id: Int = 0,
    val nickname: String = "",
    val avatar: String = "",
    @Serializable(LenientInt::class) val order_count: Int = 0,
    @Serializable(LenientInt::class) val done_count: Int = 0,
)
