/*
 * Submits a merchant application whose JSON body holds the trimmed name and contact, through the
 * shared API service.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.jsonBody

internal suspend fun merchantApplyRequest(name: String, contact: String) =
    ApiClient.service.merchantApply(
        jsonBody(
            "name" to name.trim(),
            "contact" to contact.trim(),
        ),
    )
