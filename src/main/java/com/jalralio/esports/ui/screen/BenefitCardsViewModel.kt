/*
 * Keeps the benefit-card screen state: load fetches one page of cards into all, and visible
 * filters that list locally by the selected tab. Switching tabs never refetches.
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

/** 我的福利卡：标签直接本地按 cardStatus 筛。 */
class BenefitCardsViewModel : ViewModel() {
    var all by mutableStateOf<List<JsonObject>>(emptyList())
        private set
    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    /**
     * Starts at 1, so visible keeps only cards whose cardStatus is 1 until switchTab runs.
     */
    var tab by mutableIntStateOf(1)
        private set

    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            // Only ApiException is caught into error; finally clears loading either way.
            try { all = pageList(apiCall { ApiClient.service.myBenefitCards(1, 50) }) }
            catch (e: ApiException) { error = e.message }
            finally { loading = false }
        }
    }

    fun switchTab(t: Int) { tab = t }

    fun visible(): List<JsonObject> = all.filter { cardStatus(it) == tab }
}
