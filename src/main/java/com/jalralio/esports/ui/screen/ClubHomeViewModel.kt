/*
 * Holds Compose-observable state for the club home screen, which load() fills from a single
 * clubHome response split into mine, joined, join_pending and a page list. loading starts true so
 * the screen shows progress before the first load.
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
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.pageList
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * 战队首页状态：
 * clubHome 一次返回 mine、joined、join_pending 以及分页列表。
 */
class ClubHomeViewModel : ViewModel() {
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    /**
     * Settable from the UI; load reads it trimmed, so "  ab " sends "ab".
     */
    var keyword by mutableStateOf("")

    var mine by mutableStateOf<JsonObject?>(null); private set
    var joined by mutableStateOf<JsonObject?>(null); private set
    var joinPending by mutableStateOf<JsonObject?>(null); private set
    var list by mutableStateOf<List<JsonObject>>(emptyList()); private set

    fun load() {
        loading = true; error = null
        // The finally block below resets loading whether the call succeeds or throws ApiException,
        // whose message lands in error.
        viewModelScope.launch {
            try {
                val home = apiCall { ApiClient.service.clubHome(keyword.trim()) }
                mine = obj(home, "mine")
                joined = obj(home, "joined")
                joinPending = obj(home, "join_pending")
                list = pageList(home)
            } catch (e: ApiException) { error = e.message
            } finally { loading = false }
        }
    }
}
