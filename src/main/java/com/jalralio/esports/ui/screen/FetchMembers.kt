package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

/**
 * Keyword is trimmed before sending. The page comes from the model, and the size is fixed at 20.
 */
internal suspend fun fetchMembers(model: ClubWorkbenchViewModel) =
    ApiClient.service.clubMembers(-1, model.memberPage, 20, model.memberKeyword.trim())
