/*
 * Deletes a club notice by its id through the service.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun deleteRequest(id: Int) = ApiClient.service.clubDeleteNotice(id)
