/*
 * Files a dispute for id with reason through apiCall, without catching errors.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.apiCall

internal class DisputeBlock(private val id: Int, private val reason: String) {
    suspend fun run() { apiCall { disputeRequest(id, reason) } }
}
