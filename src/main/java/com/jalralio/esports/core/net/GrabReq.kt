/*
 * Serializable request body holding only an esportsman_id integer.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable data class GrabReq(val esportsman_id: Int)
