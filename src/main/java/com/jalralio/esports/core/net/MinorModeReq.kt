/*
 * Serializable request body carrying a minor-mode enable flag and its password.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class MinorModeReq(
    val enable: Boolean,
    val password: String,
)
