/*
 * Fetches the rank list for the given game, keyed by id.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.GameRef

private suspend fun fetchRanks(g: GameRef) = ApiClient.service.ranks(g.id)
