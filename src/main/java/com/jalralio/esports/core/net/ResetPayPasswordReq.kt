/*
 * Serializable request body pairing a code with a pay password; neither field has a default, so
 * both must be supplied.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class ResetPayPasswordReq(
    val code: String,
    val password: String,
)
