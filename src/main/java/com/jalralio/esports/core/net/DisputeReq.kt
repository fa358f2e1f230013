package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

/** 发起纠纷的请求体。 */
@Serializable
data class DisputeReq(val order_id: Int, val reason: String)
