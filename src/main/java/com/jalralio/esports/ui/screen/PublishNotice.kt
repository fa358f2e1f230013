/*
 * Posts a club notice as a JSON body; title and content are trimmed, type is sent as given.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.jsonBody

internal suspend fun publishRequest(type: String, title: String, content: String) =
    ApiClient.service.clubAddNotice(jsonBody("type" to type, "title" to title.trim(), "content" to content.trim()))
