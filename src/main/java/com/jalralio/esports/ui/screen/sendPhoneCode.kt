/*
 * Wraps the phone number in a PhoneReq, asks the service to send a code to it and returns the
 * envelope unchanged.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.PhoneReq

import kotlinx.serialization.json.JsonElement

internal suspend fun sendPhoneCode(phone: String): ApiEnvelope<JsonElement> =
    ApiClient.service.sendPhoneCode(PhoneReq(phone))
