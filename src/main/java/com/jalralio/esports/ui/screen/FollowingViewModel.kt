/*
 * Holds Compose-observable state for a followed-items screen: load() fetches one page through
 * apiCall, turns it into a list with pageList, and records an ApiException message in error.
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
import kotlinx.serialization.json.JsonElement

class FollowingViewModel : ViewModel() {
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    var list by mutableStateOf<List<JsonElement>>(emptyList()); private set

    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            // Requests only page 1 with size 50, so later entries are never loaded.
            try { list = pageList(apiCall { ApiClient.service.myFollowing(1, 50) }) }
            catch (e: ApiException) { error = e.message }
            finally { loading = false }
        }
    }
}
