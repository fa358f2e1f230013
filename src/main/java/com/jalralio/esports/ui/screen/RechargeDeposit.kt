/*
 * Posts a deposit recharge whose amount stays a string, only trimmed and never parsed, inside a
 * JSON body.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.jsonBody

internal suspend fun rechargeRequest(amount: String) =
    ApiClient.service.clubDepositRecharge(jsonBody("amount" to amount.trim()))
