/*
 * Fetches the server list for the given game, keyed by id.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.GameRef

private suspend fun fetchServers(g: GameRef) = ApiClient.service.servers(g.id)
