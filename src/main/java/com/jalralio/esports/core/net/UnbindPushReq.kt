/*
 * Serializable request body naming the push provider to unbind, which defaults to a fixed string.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class UnbindPushReq(val provider: String = "umeng")
