/*
 * Loads the service types offered for the given game's id.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.GameRef

private suspend fun fetchGameServiceTypes(g: GameRef) = ApiClient.service.gameServiceTypes(g.id)
