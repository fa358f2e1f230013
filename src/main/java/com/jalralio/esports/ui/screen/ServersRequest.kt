/*
 * Fetches the servers for the given game id from the shared API service.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun serversRequest(gameId: Int) = ApiClient.service.servers(gameId)
