/*
 * Keeps the settings screen's profile state as Compose state and updates it through coroutines in
 * viewModelScope. load fetches the profile into me, and each of the two profile updates sends both
 * avatar and nickname before reloading without error text. busy is set around each write, and
 * flash holds the latest status or error text for the UI. closeAccount clears TokenStore only
 * after the server call succeeds, while logout clears it even when the call fails with
 * ApiException.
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
import com.jalralio.esports.core.net.MeData
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.jsonBody
import kotlinx.coroutines.launch

class SettingsViewModel : ViewModel() {
    var me by mutableStateOf<MeData?>(null)
        private set
    var nickname by mutableStateOf("")
    var busy by mutableStateOf(false)
        internal set
    var flash by mutableStateOf<String?>(null)

    fun load(showLoading: Boolean = true) {
        viewModelScope.launch {
            try {
                me = apiCall { ApiClient.service.me() }
                // Only a blank nickname is overwritten, so text the user is editing survives a
                // reload.
                if (nickname.isBlank()) nickname = me?.nickname ?: ""
            } catch (e: ApiException) {
                // When showLoading is false, as after a save, a failed refresh leaves the save
                // message in flash.
                if (showLoading) flash = e.message
            }
        }
    }

    /**
     * 上传头像，再把 URL 带昵称一起提交。
     */
    fun uploadAvatar(context: Context, uri: Uri) {
        // A loaded profile is required because the update resends its nickname.
        if (me == null) { flash = "资料尚未加载"; return }
        busy = true
        viewModelScope.launch {
            try {
                val uploaded = Uploader.upload(context, uri, "avatar")
                apiCall {
                    // The nickname sent here comes from the last loaded profile, not the edited
                    // nickname field.
                    ApiClient.service.updateProfile(
                        jsonBody("avatar" to uploaded.url, "nickname" to (me?.nickname ?: ""))
                    )
                }
                flash = "头像已更新"
                load(false)
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                busy = false
            }
        }
    }

    fun saveNickname() {
        if (nickname.isBlank()) { flash = "昵称不能为空"; return }
        if (me == null) { flash = "资料尚未加载"; return }
        busy = true
        viewModelScope.launch {
            try {
                // The avatar is resent from the last loaded profile so it is kept.
                apiCall {
                    ApiClient.service.updateProfile(
                        jsonBody("nickname" to nickname.trim(), "avatar" to (me?.avatar ?: ""))
                    )
                }
                flash = "昵称已保存"
                load(false)
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                busy = false
            }
        }
    }

    /** 注销成功后回调 */
    fun closeAccount(done: () -> Unit) {
        busy = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.closeAccount() }
                // done runs only after the server accepts the closure and the tokens are cleared.
                TokenStore.clear()
                done()
            } catch (e: ApiException) {
                flash = e.message
            } finally {
                busy = false
            }
        }
    }

    fun logout(done: () -> Unit) {
        // 无论接口是否成功都清本地登录态
        viewModelScope.launch {
            try { apiCall { ApiClient.service.logout() } } catch (_: ApiException) {}
            TokenStore.clear()
            done()
        }
    }
}
