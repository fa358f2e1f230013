package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

/**
 * 统一响应信封：code == 0 为成功，data 为载荷，message 为提示。
 * data is absent on many failures, so it is nullable with a null default.
 */
@Serializable
data class ApiEnvelope<T>(
    val code: Int,
    val message: String? = null,
    val data: T? = null,
)
