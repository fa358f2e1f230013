/*
 * Sends a password change to the service and returns its envelope as is, without unwrapping.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.ChangePasswordReq

import kotlinx.serialization.json.JsonElement

/**
 * The request takes the new password first, and a blank old password such as "  " is sent as null.
 */
internal suspend fun changePassword(oldPwd: String, newPwd: String): ApiEnvelope<JsonElement> =
    ApiClient.service.changePassword(ChangePasswordReq(newPwd, oldPwd.ifBlank { null }))
