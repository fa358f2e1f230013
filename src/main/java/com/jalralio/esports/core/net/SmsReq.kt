/*
 * Serializable request body with one phone string; it has no default, so decoding requires it.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class SmsReq(val phone: String)
