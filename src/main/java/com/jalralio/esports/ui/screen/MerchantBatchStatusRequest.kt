/*
 * Fetches the merchant batch status from the shared API service, suspending meanwhile.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun merchantBatchStatusRequest() = ApiClient.service.merchantBatchStatus()
