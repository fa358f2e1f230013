/*
 * Cancels an order by id through apiCall, then invokes after, which is skipped if apiCall throws.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.apiCall

internal suspend fun cancelOrderBlock(after: () -> Unit, id: Int) {
    apiCall { cancelOrderCall(id) }
    after()
}
