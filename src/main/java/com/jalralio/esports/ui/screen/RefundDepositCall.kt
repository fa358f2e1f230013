/*
 * Posts a prebuilt JSON body to the deposit refund endpoint; refundDepositAction decides whether
 * that body carries an amount.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal suspend fun refundDepositCall(body: JsonObject): ApiEnvelope<JsonElement> =
    ApiClient.service.refundDeposit(body)
