/*
 * Holds Compose state for the activity list screen: load fetches activities in viewModelScope,
 * unwraps the response with pageList, and publishes list, loading and error.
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
import com.jalralio.esports.core.net.pageList
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

class ActivityListViewModel : ViewModel() {
    var list by mutableStateOf<List<JsonObject>>(emptyList()); private set
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set

    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            try {
                val r = apiCall { ApiClient.service.activities() }
                // When apiCall throws ApiException this assignment is skipped, so the earlier list
                // stays alongside the new error.
                list = pageList(r)
            } catch (e: ApiException) { error = e.message }
            finally { loading = false }
        }
    }
}
