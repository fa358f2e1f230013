/*
 * Holds Compose-observable state for an order list and reloads it through
 * ApiClient.service.myOrders when role or status changes or refresh is called. Each reload cancels
 * the previous coroutine, so only the latest request updates list, total, error and loading.
 * Loading starts true, but nothing fetches until one of these methods is called.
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
import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.core.net.apiCall
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class OrderListViewModel : ViewModel() {
    var role by mutableIntStateOf(1); private set
    var status by mutableIntStateOf(-1); private set
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    var list by mutableStateOf<List<OrderItem>>(emptyList()); private set
    var total by mutableIntStateOf(0); private set

    var flash: String? by mutableStateOf(null)

    private var job: Job? = null

    /**
     * Returns early when the role is unchanged, so no reload happens; for example, switchRole(1)
     * right after creation does nothing.
     */
    fun switchRole(newRole: Int) {
        if (role == newRole) return
        role = newRole
        refresh()
    }

    fun switchStatus(newStatus: Int) {
        if (status == newStatus) return
        status = newStatus
        refresh()
    }

    fun refresh() {
        // Clears the old error first, so a stale message is not shown while the new request runs.
        loading = true; error = null
        // Cancels any earlier request so that its late response cannot overwrite the newer
        // results.
        job?.cancel()
        job = viewModelScope.launch {
            try {
                val d = apiCall { ApiClient.service.myOrders(role, status, 1, 20) }
                // A null response empties the list and sets total to 0 instead of keeping the
                // previous results.
                list  = d?.list  ?: emptyList()
                total = d?.total ?: 0
            } catch (e: ApiException) {
                // Only ApiException is caught here; finally clears loading unless a newer request replaced this one.
                error = e.message
            } finally {
                if (isActive) loading = false
            }
        }
    }
}
