/*
 * A serializable body holding one access_token string, with no default.
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class AliyunLoginReq(val access_token: String)
