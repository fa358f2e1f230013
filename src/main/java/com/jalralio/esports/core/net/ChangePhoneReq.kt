/*
 * Serializable request body that carries a phone value together with a code.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class ChangePhoneReq(
    val phone: String,
    val code: String,
)
