/*
 * Runs block, sets flash to msgOk or ApiException's message, and always clears busy.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiException

internal suspend fun OrderDetailViewModel.runBusy(block: suspend () -> Unit, msgOk: String) {
    try { block(); flash = msgOk } catch (e: ApiException) { flash = e.message } finally { busy = false }
}
