/*
 * Holds Compose state for one activity's detail screen: load resets loading and error, then
 * fetches the activity by id in viewModelScope and publishes the result or the ApiException
 * message.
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

class ActivityDetailViewModel : ViewModel() {
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    var detail by mutableStateOf<JsonObject?>(null); private set

    fun load(id: Int) {
        loading = true; error = null
        viewModelScope.launch {
            // The safe cast leaves detail null, with no error set, when the fetched value is not a
            // JsonObject.
            try { detail = apiCall { ApiClient.service.activityDetail(id) } as? JsonObject }
            catch (e: ApiException) { error = e.message }
            finally { loading = false }
        }
    }
}
