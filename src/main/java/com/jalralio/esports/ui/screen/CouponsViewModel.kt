/*
 * Keeps coupon list state for a Compose screen: load fetches coupons in viewModelScope, storing
 * the list or an ApiException message, and visible filters that list by the selected tab. The UI
 * reads the state fields and changes them only through load and switchTab.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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

class CouponsViewModel : ViewModel() {
    var all by mutableStateOf<List<JsonObject>>(emptyList()); private set
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    /**
     * Starts at 1, so visible() returns only coupons whose couponStatus is 1 until switchTab runs.
     */
    var tab by mutableIntStateOf(1); private set

    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            try {
                all = apiCall { ApiClient.service.myCoupons(1, 50) }.pageList()
            } catch (e: ApiException) {
                error = e.message
            } finally { loading = false }
        }
    }

    fun switchTab(t: Int) { tab = t }
    fun visible(): List<JsonObject> = all.filter { couponStatus(it) == tab }
}
