package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.MeData

/**
 * Returns the service's me() envelope as is, without unwrapping its data.
 * No error handling here, so any exception reaches the caller unchanged.
 */
internal suspend fun loadMe(): ApiEnvelope<MeData> =
    ApiClient.service.me()
