/*
 * Holds the editable state of a profile screen as Compose state and moves it between the server
 * and the form. load reads the profile for the stored user id into the fields, and the upload
 * methods send a chosen image and keep only the returned URL. save writes everything back in two
 * requests: nickname and avatar first, then the remaining fields. Fields bound to form inputs are
 * publicly settable, while the loading, saving and upload flags are private-set and mark work in
 * flight; flash carries one-off messages from validation, uploads and saves.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.int_
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch

class ProfileEditViewModel : ViewModel() {

    /**
     * Starts true so the screen shows progress before load has been called.
     */
    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    /**
     * flash is publicly settable, so the UI can clear it after showing the message.
     */
    var flash by mutableStateOf<String?>(null)
    var saving by mutableStateOf(false)
        private set

    // 媒体
    var avatarUrl by mutableStateOf("")
        private set
    var backgroundUrl by mutableStateOf("")
        private set
    var uploadingAvatar by mutableStateOf(false)
        private set
    var uploadingBg by mutableStateOf(false)
        private set

    // 基础（nickname/avatar → updateProfile）
    var nickname by mutableStateOf("")

    // 完整资料（→ updateUserProfileFields）
    var gender by mutableStateOf(0)
    var birthday by mutableStateOf("")
    var location by mutableStateOf("")
    var hometown by mutableStateOf("")
    var school by mutableStateOf("")
    var intro by mutableStateOf("")

    // 游戏资料（王者荣耀昵称 / 大区 / 段位，随完整资料一起保存）
    var honorNickname by mutableStateOf("")
    var gameRegion by mutableStateOf("")
    var gameRank by mutableStateOf("")
    var rankPartition by mutableStateOf("")
    var rankRegion by mutableStateOf("")
    var rankIcon by mutableStateOf("")
    var rankStar by mutableStateOf(0)
    /**
     * Exposes the fixed eight-entry list; save sends whatever string gameRank holds, whether or
     * not it matches a key here.
     */
    val rankOptions = RANK_OPTIONS

    fun load() {
        loading = true
        error = null
        viewModelScope.launch {
            try {
                val uid = TokenStore.userId()
                // A non-positive id counts as logged out; the return still leaves the try, so
                // finally sets loading back to false.
                if (uid <= 0) {
                    error = "登录已过期，请重新登录"
                    return@launch
                }
                // Every field is overwritten from the response, including both media URLs, so
                // calling load again discards unsaved edits and uploads.
                val p = apiCall { ApiClient.service.userProfile(uid) }
                nickname = p.str("nickname")
                avatarUrl = p.str("avatar")
                backgroundUrl = p.str("background")
                gender = p.int_("gender")
                intro = p.str("intro")
                birthday = p.str("birthday")
                location = p.str("location")
                hometown = p.str("hometown")
                school = p.str("school")
                honorNickname = p.str("honor_nickname")
                gameRegion = p.str("game_region")
                gameRank = p.str("game_rank")
                rankPartition = p.str("rank_partition")
                rankRegion = p.str("rank_region")
                rankIcon = p.str("rank_icon")
                rankStar = p.int_("rank_star")
            } catch (e: ApiException) {
                error = e.message
            } finally {
                loading = false
            }
        }
    }

    /** 选图立即上传，回填 URL（真正落库在 save 时） */
    fun uploadAvatar(ctx: Context, uri: Uri) {
        // The flag is set before launch so the UI sees it at once; finally clears it on success or
        // on ApiException, and other exceptions are not caught here.
        uploadingAvatar = true
        viewModelScope.launch {
            try {
                // Only the URL is kept; the stored profile changes only when save sends avatarUrl.
                avatarUrl = Uploader.upload(ctx, uri, "avatar").url
                flash = "头像已上传，记得保存"
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                uploadingAvatar = false
            }
        }
    }

    fun uploadBackground(ctx: Context, uri: Uri) {
        uploadingBg = true
        viewModelScope.launch {
            try {
                // Uploads under the "img" category rather than "avatar"; as with the avatar,
                // nothing is persisted until save.
                backgroundUrl = Uploader.upload(ctx, uri, "img").url
                flash = "背景图已上传，记得保存"
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                uploadingBg = false
            }
        }
    }

    fun save(onSaved: () -> Unit) {
        val nick = nickname.trim()
        // Checks run before launch, so invalid input never sets saving or starts a request; for
        // example, a nickname of three spaces trims to empty and is rejected.
        if (nick.isEmpty()) { flash = "请填写昵称"; return }
        // Length is counted after trimming, so 101 characters ending in a space counts as 100 and
        // passes.
        if (intro.trim().length > 100) { flash = "个人介绍不超过 100 字"; return }
        saving = true
        viewModelScope.launch {
            try {
                // The second request runs only if this one succeeds; if the second fails, nickname
                // and avatar stay saved while the other fields do not.
                apiCall { ApiClient.service.updateProfile(jsonBody("nickname" to nick, "avatar" to avatarUrl)) }
                apiCall {
                    // Free-text fields are trimmed, while birthday, gender, rankStar and the
                    // partition, region and rank values are sent as held.
                    ApiClient.service.updateUserProfileFields(
                        jsonBody(
                            "background" to backgroundUrl,
                            "gender" to gender,
                            "intro" to intro.trim(),
                            "birthday" to birthday,
                            "location" to location.trim(),
                            "hometown" to hometown.trim(),
                            "school" to school.trim(),
                            "honor_nickname" to honorNickname.trim(),
                            "game_region" to gameRegion.trim(),
                            "game_rank" to gameRank,
                            "rank_partition" to rankPartition,
                            "rank_region" to rankRegion,
                            "rank_icon" to rankIcon.trim(),
                            "rank_star" to rankStar,
                        )
                    )
                }
                // The counter is bumped only after both requests have succeeded.
                com.jalralio.esports.ui.screen.ProfileEditBus.version++
                flash = "资料已保存"
                // Runs inside the coroutine after flash is set and before finally clears saving.
                onSaved()
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                saving = false
            }
        }
    }
}

/** 段位选项：key 为保存值，name 为展示名。 */
data class RankOption(val key: String, val name: String)

/**
 * Kept private; the view model exposes it through rankOptions.
 */
private val RANK_OPTIONS = listOf(
    RankOption("bronze", "倔强青铜"), RankOption("silver", "秩序白银"), RankOption("gold", "荣耀黄金"),
    RankOption("platinum", "尊贵铂金"), RankOption("diamond", "永恒钻石"), RankOption("starlight", "至尊星耀"),
    RankOption("king", "最强王者"), RankOption("glory", "荣耀王者"),
)
