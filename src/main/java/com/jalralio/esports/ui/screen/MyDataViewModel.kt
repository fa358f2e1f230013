/*
 * Loads the current user's runner status and order statistics into Compose state for a screen.
 * load() clears the error, then fetches the profile and the stats one after the other in a single
 * coroutine. A profile failure sets error, while a stats failure leaves publish and accept
 * unchanged.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.obj
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

class MyDataViewModel : ViewModel() {
    /**
     * Starts true, so the screen reads as loading before load() runs.
     */
    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var isRunner by mutableStateOf(false)
        private set
    var publish by mutableStateOf<JsonObject?>(null)
        private set
    var accept by mutableStateOf<JsonObject?>(null)
        private set

    fun load() {
        loading = true
        error = null
        viewModelScope.launch {
            try {
                val me = apiCall { ApiClient.service.meRaw() }
                // True if the flag is set or the nested object is present.
                isRunner = me.bool("is_esportsman") || me.obj("esportsman") != null
            } catch (e: ApiException) { error = e.message }

            try {
                val st = apiCall { ApiClient.service.orderStats() }
                publish = st.obj("publish")
                accept = st.obj("accept")
            } catch (_: ApiException) { /* 统计不可用不阻断 */ }
            // Reached after either call throws ApiException, but not after any other exception.
            loading = false
        }
    }
}
