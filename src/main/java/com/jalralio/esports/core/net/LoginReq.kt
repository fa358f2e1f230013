/*
 * Serializable login request; bind_ticket defaults to null when not supplied.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class LoginReq(
    val phone: String,
    val code: String,
    val bind_ticket: String? = null,
)
