/*
 * Two overloads fetch members: one reads paging state from the workbench view model, the other
 * asks for IM members by an active string.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

/**
 * The model's page and keyword are read at call time, and the keyword is trimmed first.
 */
internal suspend fun fetchMembers(model: ClubWorkbenchViewModel) =
    ApiClient.service.clubMembers(-1, model.memberPage, 20, model.memberKeyword.trim())

internal suspend fun fetchMembers(active: String): ApiEnvelope<JsonElement> =
    ApiClient.service.imMembers(active)
