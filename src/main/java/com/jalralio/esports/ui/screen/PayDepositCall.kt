/*
 * Wraps the amount string unchanged in an AmountReq, posts it to the deposit payment endpoint and
 * returns the raw envelope.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.AmountReq
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

suspend fun payDepositCall(amount: String): ApiEnvelope<JsonElement> =
    ApiClient.service.payDeposit(AmountReq(amount))
