/*
 * Posts a phone number, trimmed of surrounding whitespace, as JSON to the club add-member service
 * call.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.jsonBody

internal suspend fun addMemberRequest(phone: String) =
    ApiClient.service.clubAddMember(jsonBody("phone" to phone.trim()))
