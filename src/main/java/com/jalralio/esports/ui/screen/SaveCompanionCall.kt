/*
 * Pushes the companion settings from the workbench view model to the update endpoint as one JSON
 * body with enabled, price and intro fields.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.jsonBody
import kotlinx.serialization.json.JsonElement

internal suspend fun saveCompanionCall(model: RunnerWorkbenchViewModel): ApiEnvelope<JsonElement> =
    ApiClient.service.updateCompanion(
        jsonBody(
            "enabled" to model.companionEnabled,
            "price" to model.companionPrice.trim().ifBlank { "0" },
            "intro" to model.companionIntro.trim()
        )
    )
