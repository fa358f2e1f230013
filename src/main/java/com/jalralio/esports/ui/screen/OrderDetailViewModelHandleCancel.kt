/*
 * Sends handleCancelRequest through apiCall; after runs only when apiCall returns without
 * throwing.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.apiCall

internal suspend fun handleCancelBlock(after: () -> Unit, id: Int, action: String, remark: String) {
    apiCall { handleCancelRequest(id, action, remark) }; after()
}
