/*
 * Holds push preference switches as Compose state keyed by name. load fetches them, toggle flips
 * one at once and sends it as 1 or 0, and both replace the whole map with the server's reply;
 * errors land in flash.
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
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.jsonBody
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** 消息推送偏好（push-prefs）：后端回所有开关，开关一改即保存，失败回滚。 */
class PushPrefViewModel : ViewModel() {
    var prefs by mutableStateOf(emptyMap<String, Boolean>()); private set
    var loading by mutableStateOf(true); private set
    var flash by mutableStateOf<String?>(null)

    /**
     * loading stays true until the finally block; on failure every known key falls back to on.
     */
    fun load() {
        loading = true
        viewModelScope.launch {
            try {
                val obj = apiCall { ApiClient.service.pushPrefs() }
                prefs = keysOf(obj as? JsonObject)
            } catch (e: ApiException) { flash = e.message; prefs = defaultPrefs() }
            finally { loading = false }
        }
    }

    fun toggle(key: String, value: Boolean) {
        val old = prefs
        // The switch moves before the request returns; old is kept so this key can be rolled back.
        prefs = prefs + (key to value)
        viewModelScope.launch {
            try {
                // On failure only this key is reverted on the current map: set to its old value,
                // or removed if old lacked it.
                val obj = apiCall { ApiClient.service.updatePushPrefs(jsonBody(key to (if (value) 1 else 0))) }
                prefs = keysOf(obj as? JsonObject)
            } catch (e: ApiException) { prefs = old[key]?.let { prefs + (key to it) } ?: (prefs - key); flash = e.message }
        }
    }

    /**
     * With a null obj each safe call yields null, and null != 0 is true, so a non-object reply
     * turns every key on.
     */
    private fun keysOf(obj: JsonObject?): Map<String, Boolean> {
        val m =
            mutableMapOf<String, Boolean>(
                "personalized" to (obj?.intFromObject("personalized") != 0),
                "smart_pricing" to (obj?.intFromObject("smart_pricing") != 0),
            )
        PUSH_PREF_ITEMS.forEach { m[it.key] = obj?.intFromObject(it.key) != 0 }
        return m
    }

    private fun defaultPrefs(): Map<String, Boolean> {
        val m =
            mutableMapOf<String, Boolean>(
                "personalized" to true,
                "smart_pricing" to true,
            )
        PUSH_PREF_ITEMS.forEach { m[it.key] = true }
        return m
    }
}
