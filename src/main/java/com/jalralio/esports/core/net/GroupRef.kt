package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class GroupRef(
    @Serializable(LenientInt::class) val id: Int = 0,
    val name: String = "",
)
