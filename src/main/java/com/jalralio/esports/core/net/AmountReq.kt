/*
 * A serializable body carrying one amount as a String, with no default.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class AmountReq(val amount: String)
