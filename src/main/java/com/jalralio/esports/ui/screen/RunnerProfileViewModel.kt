/*
 * Backs a runner profile screen with Compose state that the UI reads and, for the public setters,
 * edits directly. load() starts two independent coroutines: one fills the form from the runner's
 * own record, and one fetches the selectable games. uploadAvatar() and save() each run in
 * viewModelScope. Each of these sets a busy flag before launching and clears it in finally, so the
 * flag drops whether the call succeeds or throws. Results and errors from upload and save reach
 * the user through flash.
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
import com.jalralio.esports.core.net.GameRef
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive

/**
 * 陪玩者资料页的视图模型：读取已有资料预填，上传头像，保存基础资料、简介与接单配置。
 */
class RunnerProfileViewModel : ViewModel()
{
    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    /**
     * Unlike error, flash has a public setter, so the screen can clear it once the message has
     * been shown.
     */
    var flash by mutableStateOf<String?>(null)
    var saving by mutableStateOf(false)
        private set

    /** 头像 key 与预览 url（加载资料或上传成功后填入）。 */
    var avatarKey by mutableStateOf("")
        private set
    var avatarUrl by mutableStateOf("")
        private set
    var uploadingAvatar by mutableStateOf(false)
        private set

    /** 可选游戏列表（``service.games()``）。 */
    var games by mutableStateOf<List<GameRef>>(emptyList())
        private set

    // 基础资料
    var nickname by mutableStateOf("")
    var intro by mutableStateOf("")

    // 接单配置
    var selectedGameIds by mutableStateOf<Set<Int>>(emptySet())
        private set
    var workTime by mutableStateOf("")
    var wechat by mutableStateOf("")

    // 接单总开关
    var acceptGrab by mutableStateOf(true)

    /**
     * 读取本人资料回填各字段（失败写入 ``error``）；可选游戏列表另行拉取，失败静默。
     */
    fun load()
    {
        loading = true
        error = null
        viewModelScope.launch {
            try
            {
                // If apiCall yields null, no field is touched and only the loading flag is
                // cleared.
                apiCall { ApiClient.service.esportsmanMe() }?.let { me ->
                    val base = obj(me, "user")
                    // When the top-level avatar or nickname is blank, the value from the nested
                    // "user" object is used instead.
                    avatarUrl = me.str("avatar").ifBlank { base.str("avatar") }
                    // The key starts out equal to the loaded url; only a successful upload makes
                    // the two differ.
                    avatarKey = avatarUrl
                    nickname = me.str("nickname").ifBlank { base.str("nickname") }
                    intro = me.str("intro", "description")
                    workTime = me.str("work_time")
                    wechat = me.str("wechat")
                    acceptGrab = me.bool("accept_grab")
                    // Entries that are not primitives or do not parse as Int are dropped, so
                    // ["3","x",5] becomes {3,5}.
                    selectedGameIds = me.list("game_ids").mapNotNull {
                        (it as? JsonPrimitive)
                            ?.content?.toIntOrNull()
                    }.toSet()
                }
            }
            catch (e: ApiException)
            {
                error = e.message
            }
            finally
            {
                loading = false
            }
        }
        // 可选游戏列表：独立请求，失败静默
        viewModelScope.launch {
            try
            {
                val data = apiCall { ApiClient.service.games() }
                games = data.pageList()
                    .mapNotNull {
                        val id = it.intFromObject("id")
                        val name = it.str("name")
                        // An entry with id 0 or a blank name is skipped.
                        if (id != 0 && name.isNotBlank()) GameRef(id, name) else null
                    }
            }
            catch (e: ApiException) { /* 静默失败 */ }
        }
    }

    /** 切换游戏多选：已选则移除，否则加入。 */
    fun toggleGame(id: Int)
    {
        // Assigning a new Set, rather than mutating one, is what lets Compose notice the change;
        // toggling 2 on {1,2} gives {1}.
        selectedGameIds = if (id in selectedGameIds) selectedGameIds - id else selectedGameIds + id
    }

    /** 上传头像：成功后记下 key 与预览 url 并提示；失败时 flash 错误信息。 */
    fun uploadAvatar(context: Context, uri: Uri)
    {
        // The flag is set before launch so the UI sees the busy state right away.
        uploadingAvatar = true
        viewModelScope.launch {
            try
            {
                // Only an ApiException is turned into a flash message here.
                val r = Uploader.upload(context, uri, "avatar")
                avatarKey = r.key
                avatarUrl = r.url
                flash = "头像上传成功"
            }
            catch (e: ApiException)
            {
                flash = e.message
            }
            finally
            {
                uploadingAvatar = false
            }
        }
    }

    /** 依次保存基础资料（昵称、头像）与简介及接单配置，都成功后提示并回调 ``onSaved``。 */
    fun save(onSaved: () -> Unit)
    {
        // The flag is set before launch so the screen can block a second save while one is
        // running.
        saving = true
        viewModelScope.launch {
            try
            {
                // 头像 url 为空时只提交昵称
                val profileBody = if (avatarUrl.isBlank())
                    // The avatar field is filled from avatarUrl, not avatarKey.
                    jsonBody("nickname" to nickname.trim())
                else
                    jsonBody("nickname" to nickname.trim(), "avatar" to avatarUrl)
                // Order matters: if updateProfile throws, the intro and order settings are never
                // sent; if only that second call fails, the nickname and avatar are already saved
                // but onSaved is not called.
                apiCall { ApiClient.service.updateProfile(profileBody) }
                // Text fields are trimmed, and the selected ids are sent as a list in no
                // guaranteed order.
                apiCall { ApiClient.service.updateRunnerProfile(jsonBody("intro" to intro.trim(), "work_time" to workTime.trim(),
                    "wechat" to wechat.trim(), "game_ids" to selectedGameIds.toList(), "accept_grab" to acceptGrab)) }
                flash = "已保存"
                // This runs only after both requests have returned without throwing.
                onSaved()
            }
            catch (e: ApiException)
            {
                flash = e.message
            }
            finally
            {
                saving = false
            }
        }
    }
}
