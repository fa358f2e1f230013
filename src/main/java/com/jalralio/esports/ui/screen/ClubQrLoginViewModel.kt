/*
 * Runs a phone-side login to a club management console, in which a scanned QR text or a typed
 * 6-digit code leads to a server lookup, and the user then confirms. Each lookup response goes
 * through fill, which stores the ticket and the club details and sets scanned. confirm then posts
 * the stored ticket, and on success clears scanned, sets done and calls back. Every request sets
 * busy for its duration, and an ApiException message goes into flash.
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
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * 管理后台扫码登录。流程：拿到 ticket（扫码识别 / 或输口令）→ 读回机构佐证 → 用户按需「确认登录」。
 * 对应 ApiClient.service 的 clubQrScan/ByCode/Confirm。
 */
class ClubQrLoginViewModel : ViewModel() {
    var busy by mutableStateOf(false); private set
    var scanned by mutableStateOf(false); private set   // 已读回机构信息
    var ticket by mutableStateOf(""); private set
    var clubName by mutableStateOf(""); private set
    var clubAvatar by mutableStateOf(""); private set
    var location by mutableStateOf(""); private set
    var ip by mutableStateOf(""); private set
    var device by mutableStateOf(""); private set
    var loginAt by mutableStateOf(""); private set
    var done by mutableStateOf(false); private set      // 已确认登录
    /**
     * Public setter so the UI can clear the message after showing it.
     */
    var flash by mutableStateOf<String?>(null)

    /** 扫码识别到的内容（可能是带 `ticket=xxx` 参数的二维码 URL，也可能直接是 32 位十六进制口令） */
    fun onScanned(text: String) {
        val raw = text.trim()
        // Example: "…?ticket=ab12&v=1" gives "ab12", because everything after the next "&" is
        // dropped.
        val t = if ("ticket=" in raw) {
            raw.substringAfter("ticket=").substringBefore("&").trim()
        } else if (raw.length == 32 && raw.all { it.isDigit() || it in 'a'..'f' }) {
            raw // 扫到的就是 ticket 本身
        } else ""
        if (t.isBlank()) { flash = "无法识别的二维码，请扫描管理后台登录页上的二维码"; return }
        busy = true
        viewModelScope.launch {
            try {
                val d = apiCall { ApiClient.service.clubQrScan(jsonBody("ticket" to t)) } as? JsonObject
                // Set only after the call succeeds, so a failed scan keeps any earlier ticket.
                ticket = t
                fill(d)
            } catch (e: ApiException) { flash = e.message } finally { busy = false }
        }
    }

    /** 纯口令登录：电脑端显示的 6 位口令 → 同一份机构确认信息 */
    fun onCode(code: String) {
        val c = code.trim()
        if (c.length != 6) { flash = "请输入电脑端显示的 6 位口令"; return }
        busy = true
        viewModelScope.launch {
            try {
                // This path never sets ticket itself, so confirm relies on the response carrying
                // one, or on an earlier ticket.
                val d = apiCall { ApiClient.service.clubQrByCode(jsonBody("code" to c)) } as? JsonObject
                fill(d)
            } catch (e: ApiException) { flash = e.message } finally { busy = false }
        }
    }

    private fun fill(d: JsonObject?) {
        // A missing or blank server ticket keeps the current one.
        ticket = d?.str("ticket")?.ifBlank { ticket } ?: ticket
        clubName = d?.str("club_name").orEmpty()
        clubAvatar = d?.str("club_avatar").orEmpty()
        location = d?.str("location").orEmpty()
        ip = d?.str("ip").orEmpty()
        device = d?.str("device").orEmpty()
        loginAt = d?.str("login_at").orEmpty()
        // Set even when d is null, with every field left empty.
        scanned = true
    }

    /** 用户确认 → 服务端登录管理后台 */
    fun confirm(onDone: () -> Unit) {
        // With no ticket, nothing is sent and no flash is shown.
        if (ticket.isBlank()) return
        busy = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.clubQrConfirm(jsonBody("ticket" to ticket)) }
                scanned = false; done = true
                onDone()
            } catch (e: ApiException) { flash = e.message } finally { busy = false }
        }
    }

    /**
     * Leaves busy and flash untouched.
     */
    fun reset() { scanned = false; done = false; ticket = ""; clubName = ""; clubAvatar = ""; location = ""; ip = ""; device = ""; loginAt = "" }
}
