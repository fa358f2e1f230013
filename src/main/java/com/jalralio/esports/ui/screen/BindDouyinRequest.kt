/*
 * Calls douyinBindUrl with the fixed arguments "workbench" and "app", returning its envelope with
 * a raw JSON payload.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

internal suspend fun bindDouyinRequest(): ApiEnvelope<JsonElement> = ApiClient.service.douyinBindUrl("workbench", "app")
