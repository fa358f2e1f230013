/*
 * Searches clubs by the view model's keyword, with surrounding whitespace trimmed.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

suspend fun ClubWorkbenchViewModel.searchClubsCall() = ApiClient.service.clubList(keyword.trim())
