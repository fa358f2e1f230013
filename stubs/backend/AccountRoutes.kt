// Account and settings of the signed-in user: credit log, phone change, login protection, login
// devices, account closing, third-party bind status, minor refund, feedback and real-name
// verification.
package stubs.backend

import kotlinx.serialization.json.JsonArray

private val PHONE_RE = Regex("^1\\d{10}$")
private val ID_CARD = Regex("^\\d{17}[\\dXx]$")

/** Each signed-in session (token) is one login device; its id and what it told us about itself. */
private class Device(val id: Int, val firstSeen: String) {
    var name = ""
    var platform = ""
    var systemVersion = ""
    var appVersion = ""
    var lastSeen = firstSeen
}

private val devices = mutableMapOf<String, Device>()

/** Real-name verifications started (certify_id → user id and the name and id card sent). */
private class Certify(val id: String, val userId: Int, val name: String, val idCard: String) {
    var passed = false
}

private val certifies = linkedMapOf<String, Certify>()

@Suppress("UNCHECKED_CAST")
private fun User.records(key: String): MutableList<Map<String, Any?>> =
    data.getOrPut(key) { mutableListOf<Map<String, Any?>>() } as MutableList<Map<String, Any?>>

/** Changes a user's credit score and records it in their credit log (for other domain files too). */
fun creditChange(u: User, change: Int, reason: String, remark: String = "") {
    u.creditScore += change
    u.records("credit_logs") += mapOf(
        "id" to State.nextId("credit_log"), "change" to change, "reason" to reason, "remark" to remark,
        "after" to u.creditScore, "created_at" to now(),
    )
}

/** The device of a token, noting the device headers the app sends with each request. */
private fun deviceOf(token: String, call: Call?): Device {
    val d = devices.getOrPut(token) { Device(State.nextId("device"), now()) }
    call?.request?.let { r ->
        r.getHeader("X-Device-Name")?.let { d.name = it }
        r.getHeader("X-Platform")?.let { d.platform = it }
        r.getHeader("X-System-Version")?.let { d.systemVersion = it }
        r.getHeader("X-App-Version")?.let { d.appVersion = it }
        d.lastSeen = now()
    }
    return d
}

private fun bindStatus(u: User, key: String) = u.data[key] == true

object AccountSettings {
    /** Test-only: the face verification of this certify_id (or of the user's latest) comes back passed. */
    fun passRealname(userId: Int): Boolean = synchronized(State) {
        val c = certifies.values.lastOrNull { it.userId == userId } ?: return false
        c.passed = true
        true
    }

    /** Test-only: marks a third-party account bound (bind_wechat, bind_douyin, bind_douyin_pay, bind_alipay). */
    fun setBound(userId: Int, key: String, bound: Boolean) = synchronized(State) {
        State.users[userId]?.data?.set(key, bound)
    }
}

internal fun accountRoutes() {
    route("GET", "credit/logs") { call ->
        page(call.me.records("credit_logs").reversed(), call)
    }

    route("POST", "me/close-account") { call ->
        val u = call.me
        if (u.balance.signum() > 0) bad("钱包仍有余额，请先提现后再注销")
        if (State.orders.values.any { (it.customerId == u.id || it.runnerId == u.id) && it.status in setOf(1, 2, 3, 6, 8, 9) }) {
            bad("存在进行中的订单，暂不能注销")
        }
        u.data["closed_at"] = now()
        State.tokens.entries.removeAll { it.value == u.id }
        ok(mapOf("closed" to true))
    }

    route("PUT", "me/login-protect") { call ->
        val u = call.me
        u.loginProtect = if (call.bool("enabled")) 1 else 0
        ok(mapOf("login_protect" to u.loginProtect))
    }

    route("POST", "me/phone/code") { call ->
        val u = call.me
        val phone = call.str("phone").trim()
        if (!PHONE_RE.matches(phone)) bad("请输入正确的手机号")
        if (phone == u.phone) bad("新手机号与当前手机号相同")
        if (State.userByPhone(phone) != null) bad("该手机号已被其他账号使用")
        // The code is only stored in State.smsCodes and no SMS goes out from this stub; a test
        // reads it through Backend.smsCode, and a later request for the same phone replaces it.
        State.smsCodes[phone] = (100000..999999).random().toString()
        ok(mapOf("expire_in" to 300))
    }
    route("POST", "me/phone/change") { call ->
        val u = call.me
        val phone = call.str("phone").trim()
        val code = call.str("code").trim()
        if (!PHONE_RE.matches(phone)) bad("请输入正确的手机号")
        if (code.isBlank() || State.smsCodes[phone] != code) bad("验证码错误或已失效")
        if (State.userByPhone(phone) != null) bad("该手机号已被其他账号使用")
        State.smsCodes.remove(phone)
        u.phone = phone
        ok(mapOf("phone" to phone))
    }

    route("GET", "me/login-devices") { call ->
        val u = call.me
        deviceOf(call.token, call)
        val list = State.tokens.filter { it.value == u.id }.keys.map { t ->
            val d = deviceOf(t, null)
            mapOf(
                "id" to d.id, "device_name" to d.name, "platform" to d.platform, "system_version" to d.systemVersion,
                "app_version" to d.appVersion, "login_at" to d.lastSeen, "is_current" to (t == call.token),
            )
        }.sortedByDescending { it["is_current"] == true }
        ok(mapOf("list" to list, "total" to list.size))
    }
    route("DELETE", "me/login-devices/{id}") { call ->
        val u = call.me
        val id = call.pathInt("id")
        val token = devices.entries.firstOrNull { it.value.id == id && State.tokens[it.key] == u.id }?.key
            ?: bad("设备不存在或已退出")
        if (token == call.token) bad("不能退出当前设备")
        State.tokens.remove(token)
        devices.remove(token)
        ok(mapOf("revoked" to id))
    }

    route("GET", "account/wechat-app/status") { call -> ok(mapOf("bound" to bindStatus(call.me, "bind_wechat"))) }
    route("POST", "account/wechat-app/unbind") { call ->
        val u = call.me
        if (!bindStatus(u, "bind_wechat")) bad("尚未绑定微信")
        u.data["bind_wechat"] = false
        ok(mapOf("bound" to false))
    }
    route("GET", "account/douyin/status") { call ->
        ok(mapOf("bound" to bindStatus(call.me, "bind_douyin"), "pay_bound" to bindStatus(call.me, "bind_douyin_pay")))
    }
    route("POST", "account/douyin/unbind") { call ->
        val u = call.me
        val key = if (call.str("purpose") == "pay") "bind_douyin_pay" else "bind_douyin"
        if (!bindStatus(u, key)) bad("尚未绑定抖音")
        u.data[key] = false
        ok(mapOf("bound" to bindStatus(u, "bind_douyin"), "pay_bound" to bindStatus(u, "bind_douyin_pay")))
    }
    route("GET", "account/alipay/status") { call -> ok(mapOf("bound" to bindStatus(call.me, "bind_alipay"))) }

    route("POST", "me/minor-refund") { call ->
        val u = call.me
        val amount = call.num("amount") ?: 0.0
        if (amount <= 0) bad("请填写正确的退款金额")
        if (call.str("guardian_name").isBlank()) bad("请填写监护人姓名")
        for (k in listOf("recharge_images", "guardian_id_images", "relation_images")) {
            if ((call.body[k] as? JsonArray).isNullOrEmpty()) bad("请上传完整的凭证图片")
        }
        val id = State.nextId("minor_refund")
        u.records("minor_refunds") += mapOf("id" to id, "amount" to dec(amount).m(), "status" to 0) + call.body.toMap()
        ok(mapOf("id" to id, "status" to 0))
    }
    route("POST", "me/feedback") { call ->
        val u = call.me
        if (call.str("content").isBlank()) bad("请填写反馈内容")
        val id = State.nextId("feedback")
        u.records("feedback") += mapOf("id" to id, "created_at" to now()) + call.body.toMap()
        ok(mapOf("id" to id))
    }

    route("POST", "me/realname") { call ->
        val u = call.me
        if (u.realnameStatus == 1) bad("已完成实名认证")
        val name = call.str("real_name").trim()
        val idCard = call.str("id_card", call.str("id_card_no")).trim()
        if (name.isEmpty()) bad("请输入真实姓名")
        if (!ID_CARD.matches(idCard)) bad("身份证号格式不正确")
        val c = Certify(newToken(), u.id, name, idCard)
        certifies[c.id] = c
        // Face verification is a device service that can't be had here: no page to open, the
        // result stays "not passed" until a test passes it (AccountSettings.passRealname).
        ok(mapOf("certify_id" to c.id, "certify_url" to "", "passed" to false))
    }
    route("POST", "me/realname/query") { call ->
        val u = call.me
        val c = certifies[call.str("certify_id")]?.takeIf { it.userId == u.id } ?: bad("认证记录不存在")
        if (c.passed) {
            u.realnameStatus = 1
            u.data["real_name"] = c.name
            u.data["id_card"] = c.idCard
        }
        ok(mapOf("passed" to c.passed, "status" to if (c.passed) 1 else 0))
    }
}
