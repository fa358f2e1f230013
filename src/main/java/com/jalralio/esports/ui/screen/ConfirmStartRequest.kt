/*
 * Calls the service's confirmStart endpoint with the given id.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun confirmStartRequest(id: Int) = ApiClient.service.confirmStart(id)
