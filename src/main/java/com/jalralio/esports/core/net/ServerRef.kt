package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

// ---- 通用引用对象 ----

@Serializable
data class ServerRef(
    @Serializable(LenientInt::class) val id: Int = 0,
    val server_name: String = "",
)
