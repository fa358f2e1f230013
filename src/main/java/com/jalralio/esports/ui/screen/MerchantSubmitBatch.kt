/*
 * Sends one request that creates several orders at once through the shared API service.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.jsonBody

import kotlinx.serialization.json.JsonElement

/**
 * The service type is read from the MerchantViewModel receiver, and the price is trimmed, so " 50
 * " is sent as "50". The lines list is sent as the requirements field.
 */
internal suspend fun MerchantViewModel.submitBatchResponse(
    gameId: Int,
    serverId: Int,
    price: String,
    lines: List<String>,
): ApiEnvelope<JsonElement> =
    ApiClient.service.batchCreateOrders(
        jsonBody(
            "game_id" to gameId,
            "server_id" to serverId,
            "service_type" to serviceType,
            "price_amount" to price.trim(),
            "requirements" to lines,
        ),
    )
