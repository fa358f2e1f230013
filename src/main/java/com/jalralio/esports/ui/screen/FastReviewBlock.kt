/*
 * Requests a fast review for id through apiCall; no errors are caught here.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.apiCall

internal class FastReviewBlock(private val id: Int) {
    suspend fun run() { apiCall { fastReviewRequest(id) } }
}
