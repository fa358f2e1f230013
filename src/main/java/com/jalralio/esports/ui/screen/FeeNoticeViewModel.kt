/*
 * Holds Compose-observable state for a fee notice screen: load() resets error, fetches the notice
 * on viewModelScope and publishes it in data, or records an ApiException message in error.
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
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

class FeeNoticeViewModel : ViewModel() {
    /**
     * Starts true so the screen shows progress before the first load() call.
     */
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    var data by mutableStateOf<JsonObject?>(null); private set

    fun load() {
        // Earlier data stays visible until the new result replaces it.
        loading = true; error = null
        viewModelScope.launch {
            try {
                // 单对象：结果不是 JsonObject 时置为 null
                data = apiCall { ApiClient.service.feeNotice() } as? JsonObject
            } catch (e: ApiException) { error = e.message }
            finally { loading = false }
        }
    }
}
