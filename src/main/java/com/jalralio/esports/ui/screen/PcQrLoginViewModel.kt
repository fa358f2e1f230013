/*
 * Drives a two-step PC login by QR code. onScanned pulls a ticket from the scanned text, sends it
 * to the scan endpoint and fills the device details for the user to check. confirm then sends the
 * stored ticket to authorize the login. Both calls set busy while they run and put any
 * ApiException message in flash. confirm does nothing until onScanned has stored a ticket.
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

/** PC 扫码登录：解析二维码 → 拿凭证信息 → 一键确认授权 */
class PcQrLoginViewModel : ViewModel() {
    var busy by mutableStateOf(false); private set
    var scanned by mutableStateOf(false); private set
    var ticket by mutableStateOf(""); private set
    var device by mutableStateOf(""); private set
    var location by mutableStateOf(""); private set
    var ip by mutableStateOf(""); private set
    var loginAt by mutableStateOf(""); private set
    var done by mutableStateOf(false); private set
    var flash by mutableStateOf<String?>(null)

    fun onScanned(text: String) {
        val t = text.trim()
        val tk = when {
            // A scan such as "...?ticket=abc&x=1" yields "abc". Only the text after the first
            // "ticket=" is used, up to the next "&".
            t.contains("ticket=") -> t.substringAfter("ticket=").substringBefore("&").trim()
            // Otherwise, a bare 32-character lowercase hex string is taken as the ticket itself.
            t.length == 32 && t.all { it.isDigit() || it in 'a'..'f' } -> t
            else -> ""
        }
        if (tk.isBlank()) { flash = "无法识别的二维码，请扫描电脑端登录页上的二维码"; return }
        busy = true
        viewModelScope.launch {
            try {
                val info = apiCall { ApiClient.service.pcQrScan(jsonBody("ticket" to tk)) }.let { it as? JsonObject }
                // Falls back to the scanned ticket when the response has no ticket or is not a
                // JSON object.
                ticket = info?.str("ticket").orEmpty().ifBlank { tk }
                device = info?.str("device").orEmpty()
                location = info?.str("location").orEmpty()
                ip = info?.str("ip").orEmpty()
                loginAt = info?.str("login_at").orEmpty()
                scanned = true
            } catch (e: ApiException) { flash = e.message }
            finally { busy = false }
        }
    }

    fun confirm(onDone: () -> Unit) {
        if (ticket.isBlank()) return
        busy = true
        viewModelScope.launch {
            try {
                apiCall { ApiClient.service.pcQrConfirm(jsonBody("ticket" to ticket)) }
                // onDone runs only when the confirm call returns without an ApiException.
                scanned = false; done = true; onDone()
            } catch (e: ApiException) { flash = e.message }
            finally { busy = false }
        }
    }
}
