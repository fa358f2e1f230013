package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.GameRef

/** 按服务类型预估订单；rank 模式传段位区间，否则传数量 */
internal suspend fun PublishViewModel.estimateOrder(g: GameRef, mode: String, qty: Double, rf: String, rt: String) =
    ApiClient.service.orderEstimateByType(
        gameId = g.id,
        serviceTypeId = serviceTypeId,
        serverId = serverId.takeIf { it > 0 },
        qty = if (mode != "rank") qty else null,
        rankFrom = if (mode == "rank") rf else null,
        rankTo = if (mode == "rank") rt else null,
    )
