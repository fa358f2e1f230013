/*
 * A serializable activity record where every field has a default, and id is decoded through
 * LenientInt.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class ActivityRef(
    @Serializable(with = LenientInt::class)
    val id: Int = 0,
    val title: String = "",
    val banner: String = "",
    val type: String = "normal",
    val created_at: String = "",
)
