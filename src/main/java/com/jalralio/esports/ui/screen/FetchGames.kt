/*
 * Fetches the full list of games through the shared API service.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

private suspend fun fetchGames() = ApiClient.service.games()
