/*
 * Serializable request carrying a required action string and an optional remark that defaults to
 * empty.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class CancelHandleReq(val action: String, val remark: String = "")
