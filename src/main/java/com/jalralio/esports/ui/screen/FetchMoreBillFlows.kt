/*
 * Requests bill flows by the model's income month, not its bill month, plus the bill flow page.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun fetchMoreBillFlows(model: ClubWorkbenchViewModel) =
    ApiClient.service.clubBillFlows(model.incomeMonth, model.billFlowPage, 20)
