/*
 * Sends a cancellation request for an id through apiCall, with no follow-up callback.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.apiCall

internal suspend fun applyCancelBlock(id: Int, type: String, reason: String) {
    apiCall { applyCancelCall(id, type, reason) }
}
