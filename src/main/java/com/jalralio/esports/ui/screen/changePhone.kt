/*
 * Sends the new phone number together with its code to the service and returns the envelope
 * unchanged.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.ChangePhoneReq

import kotlinx.serialization.json.JsonElement

internal suspend fun changePhone(phone: String, code: String): ApiEnvelope<JsonElement> =
    ApiClient.service.changePhone(ChangePhoneReq(phone, code))
