/*
 * Requests bill data for the model's current bill month and page, with 20.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun fetchMoreBill(model: ClubWorkbenchViewModel) =
    ApiClient.service.clubBill(model.billMonth, model.billPageNo, 20)
