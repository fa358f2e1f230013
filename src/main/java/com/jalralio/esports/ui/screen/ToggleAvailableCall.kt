/*
 * Sends the requested availability state, wrapped in AvailableReq, to the toggle endpoint.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.AvailableReq

suspend fun toggleAvailableCall(next: Boolean) = ApiClient.service.toggleAvailable(AvailableReq(next))
