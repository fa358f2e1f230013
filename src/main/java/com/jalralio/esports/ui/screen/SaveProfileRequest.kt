/*
 * Sends the intro and cover held by the view model as a runner profile update, reading both when
 * called, and returns the server's envelope.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.jsonBody
import kotlinx.serialization.json.JsonElement

internal suspend fun saveProfileRequest(viewModel: RunnerWorkbenchViewModel): ApiEnvelope<JsonElement> =
    ApiClient.service.updateRunnerProfile(
        jsonBody(
            "intro" to viewModel.intro,
            "cover" to viewModel.cover,
        ),
    )
