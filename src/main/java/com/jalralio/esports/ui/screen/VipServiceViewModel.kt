/*
 * Fetches the smart customer-service status on each load() call and exposes the result as Compose
 * state. loading and error track the request, and the other fields are copied from the response.
 * When the call throws ApiException, only error is set and the earlier field values stay as they
 * were. loading returns to false when the launched call ends this way or succeeds.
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
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch

/** 会员在线客服：拉取客服状态并组装就绪状态。 */
class VipServiceViewModel : ViewModel() {

    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set

    var isMember by mutableStateOf(false); private set
    /** 后端判定是否可用 */
    var ready by mutableStateOf(false); private set
    var appId by mutableStateOf(""); private set
    var openId by mutableStateOf(""); private set
    var robotName by mutableStateOf(""); private set
    var sdkUrl by mutableStateOf(""); private set

    fun load() {
        // Both flags are reset before the coroutine starts, so a retry shows the spinner again and
        // drops the old message at once.
        loading = true
        error = null
        viewModelScope.launch {
            try {
                val d = apiCall { ApiClient.service.smartServiceStatus() }
                isMember = d.bool("is_member")
                ready = d.bool("ready")
                appId = d.str("web_app_id", "app_id")
                openId = d.str("open_id")
                // A blank or missing robot name falls back to the default label "智能客服".
                robotName = d.str("robot_name").ifBlank { "智能客服" }
                sdkUrl = d.str("sdk_url")
            } catch (e: ApiException) {
                // Only ApiException is caught here; any other exception escapes the coroutine,
                // though the finally block still clears loading.
                error = e.message
            } finally {
                loading = false
            }
        }
    }
}
