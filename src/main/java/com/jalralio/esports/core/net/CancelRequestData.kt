package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * 取消申请状态。
 */
@Serializable
data class CancelRequestData(
    @Serializable(with = LenientInt::class) val id: Int = 0,
    @Serializable(with = LenientInt::class) val status: Int = 0,
    val status_text: String = "",
    @Serializable(with = LenientInt::class) val apply_role: Int = 2,
    val apply_role_text: String = "",
    val reason_type: String = "",
    val reason_type_text: String = "",
    val reason: String = "",
    val handle_remark: String = "",
    @Serializable(with = LenientBoolean::class) val can_service: Boolean = false,
    val images: JsonElement? = null,
)
