/*
 * Requests club deposit flows, always with the fixed arguments 1 and 20.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun fetchDepositList() = ApiClient.service.clubDepositFlows(1, 20)
