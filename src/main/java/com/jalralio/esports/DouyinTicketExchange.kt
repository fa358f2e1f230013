package com.jalralio.esports

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.LoginData
import com.jalralio.esports.core.net.jsonBody

/** 用抖音登录 ticket 换取登录数据 */
internal suspend fun douyinTicketExchange(ticket: String): ApiEnvelope<LoginData> =
    ApiClient.service.douyinExchange(jsonBody("ticket" to ticket))
