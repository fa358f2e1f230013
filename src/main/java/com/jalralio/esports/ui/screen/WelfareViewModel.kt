/*
 * Loads charity summary totals and a project list from the backend into Compose state that a
 * screen can read. load() sets loading, then runs one coroutine that fetches the summary and then
 * the projects, in that order. It clears loading only after both fetches finish. A summary
 * ApiException sets available to false but the project fetch still runs, and a project
 * ApiException yields an empty list.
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
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.money
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** 慈善概况(donation_summary)+ 项目列表(donation_projects)— 真后端数据。 */
class WelfareViewModel : ViewModel() {

    var loading by mutableStateOf(true); private set
    /**
     * True only when the summary response is a JSON object; on failure the earlier totals keep
     * their previous values.
     */
    var available by mutableStateOf(false); private set

    /**
     * Null when the field is blank, otherwise the string formatted by money().
     */
    var raisedTotal by mutableStateOf<String?>(null); private set
    var donatedTotal by mutableStateOf<String?>(null); private set
    var pendingTotal by mutableStateOf<String?>(null); private set
    var projectsActive by mutableStateOf<Int?>(null); private set
    var bizCount by mutableStateOf<Int?>(null); private set
    var lastDonateDate by mutableStateOf(""); private set

    var projects by mutableStateOf<List<WelfareProjectItem>>(emptyList()); private set

    fun load() {
        loading = true
        viewModelScope.launch {
            try {
                val s = apiCall { ApiClient.service.donationSummary() }
                val o = s as? JsonObject
                if (o != null) {
                    raisedTotal = str(o, "raised_total").takeIf { it.isNotBlank() }?.let { money(it) }
                    donatedTotal = str(o, "donated_total").takeIf { it.isNotBlank() }?.let { money(it) }
                    pendingTotal = str(o, "pending_total").takeIf { it.isNotBlank() }?.let { money(it) }
                    // A blank or non-numeric count becomes null instead of throwing.
                    projectsActive = str(o, "projects_active").takeIf { it.isNotBlank() }?.toIntOrNull()
                    bizCount = str(o, "biz_count").takeIf { it.isNotBlank() }?.toIntOrNull()
                    lastDonateDate = str(o, "last_donate_date")
                    available = true
                } else available = false
            } catch (_: ApiException) { available = false }
            projects = try {
                val arr = apiCall { ApiClient.service.donationProjects() }
                list(arr, "list").mapNotNull { el ->
                    val o = el as? JsonObject ?: return@mapNotNull null
                    WelfareProjectItem(str(o, "title"), str(o, "channel"),
                        str(o, "progress").takeIf { it.isNotBlank() } ?: "—")
                }
            } catch (_: ApiException) { emptyList() }
            // Runs only after both requests have settled, so loading stays true while either is in
            // flight.
            loading = false
        }
    }
}
