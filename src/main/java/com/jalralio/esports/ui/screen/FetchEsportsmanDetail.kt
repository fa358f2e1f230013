/*
 * Fetches one esportsman's detail by runnerId from the API service.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

private suspend fun fetchEsportsmanDetail(runnerId: Int) =
    ApiClient.service.esportsmanDetail(runnerId)
