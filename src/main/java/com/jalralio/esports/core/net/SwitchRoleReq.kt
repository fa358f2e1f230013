/*
 * Serializable request body carrying the integer role code to switch to.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class SwitchRoleReq(val role: Int)
