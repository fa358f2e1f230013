package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiException

private suspend fun OrderDetailViewModel.runBusy(block: suspend () -> Unit, msgOk: String) {
    // msgOk shows only on success; busy clears on every path, even non-ApiException.
    try { block(); setFlash(msgOk) } catch (e: ApiException) { setFlash(e.message) } finally { setBusy(false) }
}
