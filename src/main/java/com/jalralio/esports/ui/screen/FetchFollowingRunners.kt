/*
 * Requests the first page of followed runners, thirty per page.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

private suspend fun fetchFollowingRunners() =
    ApiClient.service.myFollowing(page = 1, pageSize = 30)
