/*
 * Serializable request carrying an optional order id and request number, both defaulting to null.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class ClosePayReq(
    val order_id: Int? = null,
    val request_no: String? = null,
)
