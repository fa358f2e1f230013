/*
 * Serializable message body: content is required, while msg_type defaults to "text".
 */
package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

@Serializable
data class MsgReq(
    val msg_type: String = "text",
    val content: String,
)
