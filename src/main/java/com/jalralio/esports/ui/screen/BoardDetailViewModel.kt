/*
 * Holds Compose-observable state for one board order's detail screen. load fetches the order, and
 * accept takes it as runner. Both run on viewModelScope through apiCall and turn an ApiException
 * into a message, in error or in flash.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.BoardOrderDetail
import com.jalralio.esports.core.net.apiCall
import kotlinx.coroutines.launch

class BoardDetailViewModel : ViewModel() {
    /**
     * Starts true, so the screen reads as loading before the first load call.
     */
    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var order by mutableStateOf<BoardOrderDetail?>(null)
        private set
    // 接单动作在途：幂等防抖
    var busy by mutableStateOf(false)
        private set
    var flash by mutableStateOf<String?>(null)

    fun load(id: Int) {
        loading = true
        // Clears a stale message before retrying; order is kept, so an earlier result stays
        // visible during a reload.
        error = null
        viewModelScope.launch {
            try {
                order = apiCall { ApiClient.service.boardDetail(id) }
            } catch (e: ApiException) {
                error = e.message
            } finally {
                loading = false
            }
        }
    }

    fun accept(id: Int, onAccepted: () -> Unit) {
        if (busy) return
        // Set before launching, so a second tap arriving before the coroutine starts is already
        // rejected.
        busy = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.runnerAccept(id) }
                // Runs only if apiCall returned without throwing; exceptions other than
                // ApiException are not caught here.
                onAccepted()
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                busy = false
            }
        }
    }
}
