/*
 * Returns the envelope from one suspending me call, with its payload typed as MeData.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.MeData

internal suspend fun loadMeRequest(): ApiEnvelope<MeData> = ApiClient.service.me()
