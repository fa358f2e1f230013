// Sign-in extras and platform services: PC login by scanned ticket, one-key login by the carrier's
// token, third-party account binds, the Douyin H5 login ticket exchange, push-token reports, the
// app version and its installer download.
//
// WeChat, Douyin and Alipay are outside sign-in services that can't be had here: no authorisation
// code they hand out ever reaches this stand-in, so every code sent to a bind is unknown, and the
// Alipay auth_info (signed with the merchant's key, which this stand-in has not) is unavailable.
// A Douyin H5 login ends on the server, which then hands the app a one-time login ticket: a test
// issues one with SignInExtras.douyinLoginTicket, as the server would after Douyin's callback.
// Likewise the carrier gateway's one-key token: a test gets one with SignInExtras.carrierToken.
package stubs.backend

import kotlinx.serialization.json.JsonObject

private const val PC_TICKET_TTL_MS = 5 * 60_000L

/** A login QR code shown on the PC site: 0 waiting, 1 scanned, 2 confirmed. */
class PcTicket(val ticket: String, val device: String, val ip: String, val location: String) {
    val createdMillis = System.currentTimeMillis()
    var status = 0
    var userId = 0
    var scannedAt = ""
}

private val pcTickets = linkedMapOf<String, PcTicket>()

/** Douyin H5 login tickets issued to the app (ticket → user id), each good once. */
private val douyinTickets = mutableMapOf<String, Int>()

/** Carrier gateway tokens (token → the SIM's phone number), each good once. */
private val carrierTokens = mutableMapOf<String, String>()

/** Push tokens reported per user (provider → token). */
private val pushTokens = mutableMapOf<Int, MutableMap<String, String>>()

/** The version on offer (overrides seed app_version once a test releases one), read by Catalog. */
internal var releasedVersion: JsonObject? = null

object SignInExtras {
    /** Test-only: the PC site shows a new login QR code; returns its ticket (32 hex chars). */
    fun pcLoginTicket(device: String = "Windows · Chrome", ip: String = "127.0.0.1", location: String = "本机"): String =
        synchronized(State) { newToken().also { pcTickets[it] = PcTicket(it, device, ip, location) } }

    /** Test-only: 0 waiting, 1 scanned, 2 confirmed (-1 unknown), and who confirmed it. */
    fun pcLoginState(ticket: String): Pair<Int, Int> = synchronized(State) {
        pcTickets[ticket]?.let { it.status to it.userId } ?: (-1 to 0)
    }

    /** Test-only: the token the carrier gateway hands a phone with this SIM number (one-key login). */
    fun carrierToken(phone: String): String = synchronized(State) { newToken().also { carrierTokens[it] = phone } }

    /** Test-only: the server's login ticket after a Douyin H5 login for the user with this phone. */
    fun douyinLoginTicket(phone: String): String = synchronized(State) {
        val u = State.userByPhone(phone, create = true)!!
        newToken().also { douyinTickets[it] = u.id }
    }

    /**
     * Test-only: offers a new app version; its installer (size bytes) is served under /download/.
     * Returns the download URL.
     */
    fun releaseVersion(code: Int, name: String, force: Boolean = false, size: Int = 64 * 1024, log: String = ""): String =
        synchronized(State) {
            val url = "${Backend.origin}/download/luyi-$name.apk"
            releasedVersion = toJson(mapOf(
                "version_code" to code, "version_name" to name, "download_url" to url, "update_log" to log,
                "force_update" to force, "file_size" to size, "md5" to "",
            )) as JsonObject
            url
        }

    /** Test-only: back to the seed's app_version. */
    fun withdrawVersion() = synchronized(State) { releasedVersion = null }

    /** Test-only: the push tokens a user has reported (provider → token). */
    fun pushTokens(userId: Int): Map<String, String> = synchronized(State) { pushTokens[userId].orEmpty().toMap() }
}

internal fun signInExtraRoutes() {
    // ── PC login by scanned QR code ──
    route("POST", "pc-qr/scan") { call ->
        val me = call.me
        val t = pcTickets[call.str("ticket").trim()] ?: bad("二维码无效，请刷新电脑端二维码")
        if (System.currentTimeMillis() - t.createdMillis > PC_TICKET_TTL_MS) bad("二维码已过期，请刷新电脑端二维码")
        if (t.status == 2) bad("该二维码已使用，请刷新电脑端二维码")
        t.status = 1; t.userId = me.id; t.scannedAt = now()
        ok(mapOf("ticket" to t.ticket, "device" to t.device, "location" to t.location, "ip" to t.ip, "login_at" to t.scannedAt))
    }
    route("POST", "pc-qr/confirm") { call ->
        val me = call.me
        val t = pcTickets[call.str("ticket").trim()] ?: bad("二维码无效，请刷新电脑端二维码")
        if (System.currentTimeMillis() - t.createdMillis > PC_TICKET_TTL_MS) bad("二维码已过期，请刷新电脑端二维码")
        if (t.status == 2) bad("该二维码已使用，请刷新电脑端二维码")
        if (t.status != 1 || t.userId != me.id) bad("请先扫描电脑端二维码")
        t.status = 2
        ok(mapOf("ticket" to t.ticket, "confirmed" to true))
    }

    // ── Third-party account binds (codes come from services that can't be had here) ──
    route("POST", "account/wechat-app/bind") { call ->
        call.me
        if (call.str("code").isBlank()) bad("缺少微信授权码")
        bad("微信授权已失效，请重新授权")
    }
    route("POST", "account/douyin/bind-by-code") { call ->
        call.me
        if (call.str("code").isBlank()) bad("缺少抖音授权码")
        bad("抖音授权已失效，请重新授权")
    }
    route("POST", "account/alipay/auth-info") { call ->
        call.me
        ok(mapOf("auth_info" to ""))
    }
    route("POST", "account/alipay/bind-by-code") { call ->
        call.me
        if (call.str("auth_code").isBlank()) bad("缺少支付宝授权码")
        bad("支付宝授权已失效，请重新授权")
    }

    // ── One-key login: the carrier gateway's token stands for the SIM's number ──
    route("POST", "auth/aliyun-login", auth = false) { call ->
        val phone = carrierTokens.remove(call.str("access_token").trim()) ?: bad("本机号码认证失败，请使用验证码登录")
        val isNew = State.userByPhone(phone) == null
        ok(loginData(State.userByPhone(phone, create = true)!!, isNew))
    }

    // ── Douyin H5 login: the ticket the server handed the app ──
    route("POST", "auth/douyin/exchange", auth = false) { call ->
        val uid = douyinTickets.remove(call.str("ticket").trim()) ?: bad("抖音登录已失效，请重新授权")
        ok(loginData(State.users[uid] ?: bad("用户不存在"), false))
    }

    // ── Push token of this device ──
    route("POST", "me/push-token") { call ->
        val token = call.str("token").trim()
        if (token.isEmpty()) bad("推送 token 为空")
        pushTokens.getOrPut(call.me.id) { mutableMapOf() }[call.str("provider", "umeng")] = token
        ok()
    }
    route("POST", "me/push-token/unbind") { call ->
        pushTokens[call.me.id]?.remove(call.str("provider", "umeng"))
        ok()
    }

    // ── Installer download of the version on offer ──
    route("GET", "/download/{file}", auth = false) { call ->
        val v = releasedVersion ?: State.seed.obj("app_version")
        if (!v.str("download_url").endsWith("/" + call.path("file"))) return@route fail(404, "文件不存在", 404)
        val size = v.int("file_size").coerceAtLeast(0)
        okhttp3.mockwebserver.MockResponse().setResponseCode(200)
            .setHeader("Content-Type", "application/vnd.android.package-archive")
            .setBody(okio.Buffer().write(ByteArray(size) { (it % 251).toByte() }))
    }
}
