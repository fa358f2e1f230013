/*
 * Searches runners by keyword, returning only page one, thirty entries.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

private suspend fun searchRunnersByKeyword(kw: String) =
    ApiClient.service.searchRunners(keyword = kw, page = 1, pageSize = 30)
