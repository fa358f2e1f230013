/*
 * Submits a customer cancellation request through apiCall; after runs only if apiCall returns
 * without throwing.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.apiCall

internal suspend fun applyCancelByCustomerBlock(after: () -> Unit, id: Int, type: String, reason: String) {
    apiCall { applyCancelByCustomerCall(id, type, reason) }
    after()
}
