/*
 * Serializable subscribe request carrying a plan id, with channel and scene defaulting to fixed
 * strings.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class SubscribeReq(
    val plan_id: Int,
    val channel: String = "douyin",
    val scene: String = "app",
)
