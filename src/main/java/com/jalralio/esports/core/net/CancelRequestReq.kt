/*
 * Serializable cancellation body whose defaults are reason_type "self", an empty reason and no
 * images.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class CancelRequestReq(
    val reason_type: String = "self",
    val reason: String = "",
    val images: List<String> = emptyList(),
)
