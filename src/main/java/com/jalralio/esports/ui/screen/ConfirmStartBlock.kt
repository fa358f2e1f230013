/*
 * Sends confirm-start for id through apiCall; nothing is caught, so errors reach the caller.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.apiCall

internal class ConfirmStartBlock(private val id: Int) {
    suspend fun run() { apiCall { confirmStartRequest(id) } }
}
