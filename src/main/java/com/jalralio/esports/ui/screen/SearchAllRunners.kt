package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

/** 空关键字搜索陪玩 */
private suspend fun searchAllRunners() =
    ApiClient.service.searchRunners(keyword = "", page = 1, pageSize = 30)
