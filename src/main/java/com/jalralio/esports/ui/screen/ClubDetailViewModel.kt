/*
 * Fetches one club's details and submits join requests, holding the results in Compose state for a
 * screen to read. load sets loading, clears error, then stores either the club or the ApiException
 * message, and always resets loading in finally; join puts either a fixed success text or the
 * error message into flash.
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
import kotlinx.serialization.json.JsonElement

class ClubDetailViewModel : ViewModel() {
    var loading by mutableStateOf(true); private set; var error by mutableStateOf<String?>(null); private set; var club by mutableStateOf<JsonElement?>(null); private set
    var flash by mutableStateOf<String?>(null)
    fun load(id: Int) {
        loading = true; error = null
        // Only ApiException is caught here; on failure club keeps whatever value it held before.
        viewModelScope.launch { try { club = apiCall { ApiClient.service.clubDetail(id) } } catch (e: ApiException) { error = e.message } finally { loading = false } }
    }
    fun join(id: Int) {
        viewModelScope.launch {
            try { apiCall { ApiClient.service.clubJoin(id) }; flash = "加入申请已提交，等待俱乐部审核" } catch (e: ApiException) { flash = e.message }
        }
    }
}
