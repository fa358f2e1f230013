/*
 * Sends the runner's user id as the JSON body of the club set-top request.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.jsonBody

suspend fun setTopRequest(runnerUserId: Int) = ApiClient.service.clubSetTopRunner(jsonBody("user_id" to runnerUserId))
