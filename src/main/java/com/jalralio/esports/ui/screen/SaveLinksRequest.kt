/*
 * Sends a runner profile update carrying two caller-built JSON objects and returns the server's
 * envelope unchanged.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject

internal suspend fun saveLinksRequest(payload: JsonObject, names: JsonObject): ApiEnvelope<JsonElement> =
    ApiClient.service.updateRunnerProfile(
        buildJsonObject {
            // Both objects are nested whole under their own keys, with no merging or checks here.
            put("social_links", payload)
            put("social_names", names)
        },
    )
