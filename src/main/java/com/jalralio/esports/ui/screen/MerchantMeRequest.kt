/*
 * Calls merchantMe on the shared API service and returns its response unchanged.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun merchantMeRequest() = ApiClient.service.merchantMe()
