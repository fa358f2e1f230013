/*
 * Serializable password-change body, where old_password is nullable and defaults to null.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordReq(
    val password: String,
    val old_password: String? = null,
)
