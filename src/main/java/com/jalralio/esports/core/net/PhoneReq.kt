package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

/** 手机号请求 */
@Serializable
data class PhoneReq(val phone: String)
