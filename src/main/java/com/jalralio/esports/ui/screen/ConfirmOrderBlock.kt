/*
 * Confirms order id through apiCall; after runs only if that call returns normally.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.apiCall

internal class ConfirmOrderBlock(private val after: () -> Unit, private val id: Int) {
    suspend fun run() {
        apiCall { confirmOrderRequest(id) }
        after()
    }
}
