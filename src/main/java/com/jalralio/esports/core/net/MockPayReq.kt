/*
 * Serializable payment request for one order id; channel has a default when omitted.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class MockPayReq(
    val order_id: Int,
    val channel: String = "douyin",
)
