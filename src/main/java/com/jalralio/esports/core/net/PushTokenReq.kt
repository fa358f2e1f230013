/*
 * Serializable request body carrying a push token; provider and platform have defaults, so callers
 * pass only the token.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class PushTokenReq(
    val provider: String = "umeng",
    val token: String,
    val platform: String = "android",
)
