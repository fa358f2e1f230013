/*
 * Holds Compose-observable state for a profile page and fills it from the API. load fetches the
 * profile, reads follow state and fan count, then for the signed-in user's own page also counts
 * followed users; toggleFollow updates the same two fields from the follow response. Load failures
 * land in error, toggle failures in flash.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int_
import com.jalralio.esports.core.net.pageList
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

class ProfileHomeViewModel : ViewModel() {
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    /**
     * Settable from outside so the UI can clear the message after showing it.
     */
    var flash by mutableStateOf<String?>(null)
    var data by mutableStateOf<JsonElement?>(null); private set
    var myId by mutableStateOf(0); private set
    var followingCount by mutableStateOf(0); private set
    var isFollowed by mutableStateOf(false); private set
    var fansCount by mutableStateOf(0); private set
    var followLoading by mutableStateOf(false); private set

    fun load(userId: Int) {
        loading = true; error = null
        viewModelScope.launch {
            try {
                val d = apiCall { ApiClient.service.userProfile(userId) }
                data = d
                isFollowed = d.bool("is_followed")
                fansCount = d.int_("fans_count", "followers_count")
            } catch (e: ApiException) { error = e.message }
            // Runs even when the profile request failed, so the own-page check still happens.
            myId = TokenStore.userId().toInt()
            // 本人主页：拉关注数，失败时为 0
            if (userId == myId && myId > 0) {
                followingCount = runCatching {
                    // Only the first page of at most 50 is counted, so 80 followed users shows 50.
                    apiCall { ApiClient.service.myFollowing(1, 50) }.pageList().size
                }.getOrDefault(0)
            }
            loading = false
        }
    }

    fun toggleFollow(userId: Int) {
        // Ignores taps while a request is pending; finally always clears the flag.
        if (followLoading) return
        followLoading = true
        viewModelScope.launch {
            try {
                val r = apiCall { ApiClient.service.followUser(userId) }
                isFollowed = r.bool("followed")
                fansCount = r.int_("followers_count")
            } catch (e: ApiException) { flash = e.message }
            finally { followLoading = false }
        }
    }
}
