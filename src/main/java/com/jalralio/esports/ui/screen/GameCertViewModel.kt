/*
 * Holds Compose state for a screen that lists the user's game certifications and edits one of
 * them. load fetches certs and the game list in two concurrent coroutines. select copies a
 * matching cert into the editable score and rankText fields. save uploads the picked images and
 * posts their URLs with those fields. API failures go to error while loading and to flash while
 * saving.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.GameRef
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

class GameCertViewModel : ViewModel() {
    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var flash by mutableStateOf<String?>(null)
    var saving by mutableStateOf(false)
    var certs by mutableStateOf<List<JsonObject>>(emptyList())
        private set
    var games by mutableStateOf<List<GameRef>>(emptyList())
        private set

    /**
     * 0 means no game is picked yet; save posts this value unchanged, so select must run before
     * save.
     */
    var selectedGameId by mutableIntStateOf(0)
        private set
    var score by mutableStateOf("")
    var rankText by mutableStateOf("")
    var images by mutableStateOf<List<Uri>>(emptyList())

    fun load() {
        // Both values are reset before either request starts, so a retry clears a stale error.
        loading = true; error = null
        viewModelScope.launch {
            try {
                // Only this request clears loading, in its finally block, whether it succeeds or
                // throws.
                certs = apiCall { ApiClient.service.myGameCerts() }.pageList()
            } catch (e: ApiException) {
                error = e.message
            } finally { loading = false }
        }
        // Games load in their own coroutine; a failure here sets error but does not touch
        // loading, and on ApiException, games keeps its previous value.
        viewModelScope.launch {
            try {
                games = apiCall { ApiClient.service.games() }.pageList()
                    .mapNotNull { item ->
                        val id = item.int("id")
                        val name = item.str("name")
                        // Entries with id 0 or a blank name are dropped, so an item with id 0 and
                        // name "X" is skipped.
                        if (id != 0 && name.isNotBlank()) GameRef(id, name) else null
                    }
            } catch (e: ApiException) { error = e.message }
        }
    }

    fun select(gameId: Int) {
        selectedGameId = gameId
        // Uses the first cert whose game_id matches; with no match, both text fields become empty
        // strings.
        val cert = certs.firstOrNull { it.int("game_id") == gameId }
        score = cert?.str("rank_score", "score") ?: ""
        rankText = cert?.str("game_uid") ?: ""
        // Picked images are always cleared when switching games.
        images = emptyList()
    }

    fun save(context: Context, onSaved: () -> Unit) {
        // saving stays true until the coroutine ends, including after a failure.
        saving = true
        viewModelScope.launch {
            try {
                // 先上传拿真实 URL，再保存
                val urls = Uploader.uploadAll(context, images, "game").map { it.url }
                apiCall {
                    ApiClient.service.saveGameCert(jsonBody(
                        "game_id" to selectedGameId,
                        "game_uid" to rankText.trim(),
                        "rank_score" to score.trim(),
                        "shots" to urls
                    ))
                }
                // onSaved runs only after the upload and the save request both return without
                // throwing.
                flash = "认证信息已保存"; onSaved()
            } catch (e: ApiException) {
                // The failure message goes to flash, so the error value set by load is left
                // untouched.
                flash = e.message
            } finally { saving = false }
        }
    }
}
