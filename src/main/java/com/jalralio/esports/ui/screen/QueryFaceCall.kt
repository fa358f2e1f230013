/*
 * Queries real-name verification with the certify id held on the workbench view model, sent as a
 * one-field JSON body, and returns the envelope without inspecting it.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.jsonBody
import kotlinx.serialization.json.JsonElement

suspend fun queryFaceCall(model: RunnerWorkbenchViewModel): ApiEnvelope<JsonElement> =
    ApiClient.service.runnerRealnameQuery(jsonBody("certify_id" to model.faceCertifyId))
