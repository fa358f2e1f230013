/*
 * Builds the zone games request by turning the picker mode, held in shared Compose state, into an
 * optional identity filter, and returns the API envelope as received.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.MutableState
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import kotlinx.serialization.json.JsonElement

suspend fun zoneGamesRequest(pickerMode: MutableState<Int>): ApiEnvelope<JsonElement> {
    val api = ApiClient.service
    // Picker mode 1 restricts the zone games to the companion identity
    val identityLabel = when (pickerMode.value) {
        1 -> "陪玩"
        else -> null
    }
    return api.zoneGames(identityLabel)
}
