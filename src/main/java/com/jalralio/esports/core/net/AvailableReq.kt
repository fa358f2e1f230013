/*
 * Request body holding a single availability flag, serialized by kotlinx.serialization.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable data class AvailableReq(val available: Boolean)
