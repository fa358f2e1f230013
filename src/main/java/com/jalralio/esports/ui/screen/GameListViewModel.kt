/*
 * Fetches the game catalog on each load call and exposes it as Compose state; loading starts true
 * so the screen shows progress before the first load finishes.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.GameRef
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch

/** Loads the game catalog. */
class GameListViewModel : ViewModel() {
    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var games by mutableStateOf<List<GameRef>>(emptyList())
        private set

    /**
     * On an ApiException the old games list stays and error holds the message; loading is cleared
     * in finally after success or that failure.
     */
    fun load() {
        loading = true
        // Clearing first hides a previous failure while retrying.
        error = null
        viewModelScope.launch {
            try {
                val raw = apiCall { ApiClient.service.games() }
                // Rows with a non-positive id or a blank name are dropped rather than failing the
                // whole list.
                games = pageList(raw).mapNotNull {
                    val id = int(it, "id")
                    val name = str(it, "name")
                    if (id > 0 && name.isNotBlank()) {
                        GameRef(id = id, name = name, icon = str(it, "icon"),
                            is_hot = bool(it, "is_hot"))
                    } else null
                }
            } catch (e: ApiException) {
                error = e.message
            } finally {
                loading = false
            }
        }
    }
}
