/*
 * Calls the service's fastReview endpoint with the given id.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient

internal suspend fun fastReviewRequest(id: Int) = ApiClient.service.fastReview(id)
