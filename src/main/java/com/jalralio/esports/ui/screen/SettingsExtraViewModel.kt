/*
 * Backs an account settings screen with Compose-observable state: the profile, third-party binding
 * flags, a verification-code countdown and a list of login devices. Each action checks its input
 * first, then sets busy or a loading flag. It then launches a coroutine in viewModelScope that
 * calls ApiClient.service through apiCall and turns an ApiException into flash or an error field.
 * After a successful change, the affected data is refreshed by calling load, loadBindStatus or
 * loadLoginDevices again. flash carries one-off messages and, unlike the other fields, has a
 * public setter, so code outside can clear it.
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
import com.jalralio.esports.core.net.ChangePasswordReq
import com.jalralio.esports.core.net.ChangePhoneReq
import com.jalralio.esports.core.net.MeData
import com.jalralio.esports.core.net.PhoneReq
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class SettingsExtraViewModel : ViewModel() {
    /**
     * Holds the profile from the last successful load. It is null until then, and setLoginProtect
     * and uploadAvatar refuse to act while it is null.
     */
    var me by mutableStateOf<MeData?>(null); private set
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    /**
     * The internal setter lets other code in the module toggle busy as well; each action here sets
     * it true before launching and resets it in finally.
     */
    var busy by mutableStateOf(false); internal set
    var flash by mutableStateOf<String?>(null)

    var counting by mutableStateOf(false)
        private set
    /**
     * Starts at 60 and counts down once per second inside sendPhoneCode.
     */
    var countdown by mutableIntStateOf(60)
        private set

    var alipayBound by mutableStateOf(false)
        private set
    var douyinBound by mutableStateOf(false)
        private set
    var douyinPayBound by mutableStateOf(false)
        private set
    var wechatBound by mutableStateOf(false)
        private set

    /**
     * Replaced as a whole by loadLoginDevices; a failed load keeps the previous list and sets
     * devicesError instead.
     */
    var devices by mutableStateOf<List<LoginDeviceItem>>(emptyList())
        private set
    var devicesLoading by mutableStateOf(false)
        private set
    var devicesError by mutableStateOf<String?>(null)
        private set

    fun load() {
        // Clearing error here means a retry hides the old message while loading is true.
        loading = true; error = null
        viewModelScope.launch {
            try {
                // On ApiException, me keeps its previous value, so an earlier profile stays
                // visible alongside error.
                me = apiCall { ApiClient.service.me() }
            } catch (e: ApiException) { error = e.message }
            finally { loading = false }
        }
    }

    fun loadBindStatus() {
        viewModelScope.launch {
            // Each status is fetched independently; a failure leaves the previous value
            runCatching {
                // runCatching catches any Throwable, not only ApiException, so a failure here
                // never stops the next two requests.
                val d = apiCall { ApiClient.service.alipayBindStatus() }
                alipayBound = bool(d, "bound")
            }
            runCatching {
                val d = apiCall { ApiClient.service.douyinBindStatus() }
                douyinBound = bool(d, "bound")
                // One Douyin response sets two flags, bound and pay_bound.
                douyinPayBound = bool(d, "pay_bound")
            }
            runCatching {
                val d = apiCall { ApiClient.service.wechatAppStatus() }
                wechatBound = bool(d, "bound")
            }
        }
    }

    fun unbindWechat() {
        busy = true
        viewModelScope.launch {
            // Success is confirmed by re-reading all three statuses rather than by setting
            // wechatBound locally.
            try { apiCall { ApiClient.service.wechatAppUnbind() }; flash = "已解绑微信"; loadBindStatus() }
            catch (e: ApiException) { flash = e.message }
            finally { busy = false }
        }
    }

    fun unbindDouyin(purpose: String) {
        busy = true
        viewModelScope.launch {
            try { apiCall { ApiClient.service.douyinUnbind(jsonBody("purpose" to purpose)) }; flash = "已解绑抖音"; loadBindStatus() }
            catch (e: ApiException) { flash = e.message }
            finally { busy = false }
        }
    }

    fun setLoginProtect(enabled: Boolean) {
        // Without a loaded profile there is nothing to roll back to, so the call returns silently.
        val prev = me ?: return
        // Optimistic update, rolled back on failure
        me = prev.copy(login_protect = if (enabled) 1 else 0)
        busy = true
        viewModelScope.launch {
            try {
                val d = apiCall { ApiClient.service.setLoginProtect(jsonBody("enabled" to if (enabled) 1 else 0)) }
                // The result comes from the server's login_protect: any nonzero int becomes 1, so
                // 2 maps to 1 and 0 stays 0.
                me = prev.copy(login_protect = if (int(d, "login_protect") != 0) 1 else 0)
                flash = if (enabled) "登录保护已开启" else "登录保护已关闭"
            } catch (e: ApiException) {
                // Restoring prev undoes the optimistic change made before the request.
                me = prev
                flash = e.message
            } finally { busy = false }
        }
    }

    fun uploadAvatar(context: Context, uri: Uri) {
        // Checked before busy is set, so this path never leaves busy true.
        if (me == null) { flash = "资料尚未加载"; return }
        busy = true
        viewModelScope.launch {
            try {
                val resolver = context.contentResolver
                // A URI with no known MIME type falls back to image/jpeg.
                val mime = resolver.getType(uri) ?: "image/jpeg"
                val bytes = withContext(Dispatchers.IO) {
                    // Reading runs on Dispatchers.IO. A null stream becomes an
                    // IllegalStateException, which the first catch turns into flash.
                    resolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IllegalStateException("无法读取图片")
                }
                val body = bytes.toRequestBody(mime.toMediaTypeOrNull())
                val part = MultipartBody.Part.createFormData(
                    "avatar",
                    "avatar.${if (mime.contains("png")) "png" else "jpg"}",
                    body
                )
                val up = Uploader.upload(context, uri, "avatar")
                // Sends the uploaded file's url together with the current nickname, or an empty
                // string if me is null by then.
                val data = apiCall { ApiClient.service.updateProfile(jsonBody("avatar" to up.url, "nickname" to (me?.nickname ?: ""))) }
                val url = str(data, "avatar_url", "avatar")
                // Re-reading me after the suspending calls uses its latest value rather than the
                // one checked on entry.
                val current = me
                // me changes only for a non-blank URL, so an empty reply keeps the old avatar
                // while flash still reports success.
                if (url.isNotBlank() && current != null) {
                    me = current.copy(avatar = url)
                }
                flash = "头像已更新"
            } catch (e: IllegalStateException) { flash = e.message ?: "读取图片失败"
            } catch (e: ApiException) { flash = e.message
            } finally { busy = false }
        }
    }

    fun sendPhoneCode(phone: String) {
        // Blocks a second send while a request or countdown is running.
        if (counting) return
        // The phone number must be exactly 11 digits starting with 1: 13800000000 passes, while
        // the 10-digit 1380000000 fails.
        if (!phone.matches(Regex("1\\d{10}"))) { flash = "请输入正确的手机号"; return }
        // Set before the launch, so a fast second tap returns at the guard above.
        counting = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.sendPhoneCode(PhoneReq(phone)) }
                flash = "验证码已发送"
                counting = true; countdown = 60
                // Sixty one-second delays take countdown to 0 in about a minute. If viewModelScope
                // is cancelled, the loop stops and finally clears counting.
                while (countdown > 0) { delay(1000); countdown-- }
                counting = false
            } catch (e: ApiException) { flash = e.message } finally { counting = false }
        }
    }

    fun changePhone(phone: String, code: String, onDone: () -> Unit) {
        if (!phone.matches(Regex("1\\d{10}"))) { flash = "请输入正确的手机号"; return }
        // The code must be exactly six digits; 12345 or 12a456 is rejected.
        if (!code.matches(Regex("\\d{6}"))) { flash = "请输入 6 位验证码"; return }
        busy = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.changePhone(ChangePhoneReq(phone, code)) }
                // load() refreshes me so the new number appears; onDone runs only after success.
                flash = "手机号已更换"; load(); onDone()
            } catch (e: ApiException) { flash = e.message }
            finally { busy = false }
        }
    }

    fun changePassword(oldPwd: String, newPwd: String, newPwdConfirm: String, onDone: () -> Unit) {
        // The range is inclusive, so 5 characters are rejected and 20 accepted. The old password
        // is not checked on the client.
        if (newPwd.length !in 6..20) { flash = "新密码长度需为 6-20 位"; return }
        if (newPwd != newPwdConfirm) { flash = "两次输入的新密码不一致"; return }
        busy = true
        viewModelScope.launch {
            try {
                // ChangePasswordReq takes the new password first and the old one second.
                apiCall { ApiClient.service.changePassword(ChangePasswordReq(newPwd, oldPwd)) }
                flash = "登录密码已修改"; load(); onDone()
            } catch (e: ApiException) { flash = e.message }
            finally { busy = false }
        }
    }

    fun loadLoginDevices() {
        devicesLoading = true; devicesError = null
        viewModelScope.launch {
            try {
                val d = apiCall { ApiClient.service.loginDevices() }
                // mapNotNull drops entries that are not JSON objects without reporting them.
                devices = list(d, "list").mapNotNull { el ->
                    val o = el as? JsonObject ?: return@mapNotNull null
                    LoginDeviceItem(
                        id = intFromObject(o, "id"),
                        deviceName = str(o, "device_name").ifBlank { "未知设备" },
                        platform = str(o, "platform"),
                        systemVersion = str(o, "system_version"),
                        appVersion = str(o, "app_version"),
                        loginAt = str(o, "login_at"),
                        isCurrent = bool(o, "is_current")
                    )
                }
            } catch (e: ApiException) { devicesError = e.message ?: "加载失败" }
            finally { devicesLoading = false }
        }
    }

    fun revokeLoginDevice(id: Int) {
        busy = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.revokeLoginDevice(id) }
                flash = "已退出该设备"
                // loadLoginDevices launches its own coroutine, so busy resets before the refreshed
                // list arrives.
                loadLoginDevices()
            } catch (e: ApiException) { flash = e.message }
            finally { busy = false }
        }
    }
}
