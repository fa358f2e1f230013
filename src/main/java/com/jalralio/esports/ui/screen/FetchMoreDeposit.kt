package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

/**
 * This is the same call as fetchDepositList, but the page number comes from
 * model.depositPage.
 */
internal suspend fun fetchMoreDeposit(model: ClubWorkbenchViewModel) =
    ApiClient.service.clubDepositFlows(model.depositPage, 20)
