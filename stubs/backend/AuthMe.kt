// Sign-in, the signed-in user (me/...), and other users' profiles and follows.
package stubs.backend

import kotlin.random.Random
import kotlinx.serialization.json.JsonPrimitive

private val PHONE = Regex("^1\\d{10}$")
private val SIX_DIGITS = Regex("^\\d{6}$")
private val PREF_KEYS = listOf("personalized", "smart_pricing", "order_personalized", "club_personalized", "runner_personalized",
    "content_personalized")
private val PROFILE_KEYS = listOf("background", "gender", "intro", "birthday", "location", "hometown", "school",
    "honor_nickname", "game_region", "game_rank", "rank_partition", "rank_region", "rank_icon", "rank_star")

/** A push/recommendation preference of the user (1 on, 0 off); on unless turned off. */
fun User.pref(key: String): Int = pushPrefs[key] ?: 1

fun followersOf(id: Int): Int = State.users.values.count { id in it.following }

/** What login hands back as the user, and what the app keeps in its TokenStore. */
fun userBrief(u: User) = mapOf(
    "id" to u.id, "phone" to u.phone, "nickname" to u.nickname, "avatar" to u.avatar, "show_id" to showId(u),
)

fun showId(u: User) = (100000 + u.id).toString()

private fun sendCode(phone: String): String {
    // No SMS is sent in this stub: the six-digit code, zero-padded (for example 4821 becomes
    // "004821"), is only stored under the phone for checkCode and Backend.smsCode to read.
    val code = Random.nextInt(0, 1_000_000).toString().padStart(6, '0')
    State.smsCodes[phone] = code
    return code
}

/** Consumes the code last sent to phone, or fails. */
private fun checkCode(phone: String, code: String) {
    if (code.isBlank() || State.smsCodes[phone] != code) bad("验证码错误或已失效")
    State.smsCodes.remove(phone)
}

/** A new session for [u]; a closed account is refused. */
fun loginData(u: User, isNew: Boolean): Map<String, Any?> {
    if (u.data["closed_at"] != null) bad("该账号已注销，无法登录")
    val token = newToken()
    State.tokens[token] = u.id
    return mapOf("token" to token, "user" to userBrief(u), "is_new" to isNew)
}

fun meJson(u: User): Map<String, Any?> = mapOf(
    "id" to u.id, "phone" to u.phone, "nickname" to u.nickname, "avatar" to u.avatar,
    "role" to if (u.isRunner) 1 else 0, "show_id" to showId(u),
    "has_password" to (u.password != null), "has_pay_password" to (u.payPassword != null),
    "realname_status" to u.realnameStatus,
    "real_name_masked" to (u.data["real_name"] as? String)?.let { "*" + it.takeLast(1) }.orEmpty(),
    "id_card_masked" to (u.data["id_card"] as? String)?.let { it.take(1) + "*".repeat(it.length - 2) + it.takeLast(1) }.orEmpty(),
    "minor_mode" to u.minorMode, "minor_password_set" to (u.minorPassword != null),
    "credit_score" to u.creditScore, "login_protect" to u.loginProtect,
    "is_esportsman" to u.isRunner, "esportsman" to u.esportsman?.let { toJson(it) },
    "is_member" to u.isMember, "created_at" to u.createdAt,
) + u.profile

/** A user's public profile page (users/{id}/profile). */
fun profileJson(u: User, viewer: User?): Map<String, Any?> {
    val gender = u.profile["gender"]?.let { (it as? JsonPrimitive)?.content?.toIntOrNull() } ?: 0
    val days = ((System.currentTimeMillis() - runCatching {
        java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(u.createdAt)!!.time
    }.getOrDefault(System.currentTimeMillis())) / 86_400_000L).toInt() + 1
    return mapOf(
        "id" to u.id, "nickname" to u.nickname, "avatar" to u.avatar, "show_id" to showId(u),
        "gender" to gender, "gender_text" to when (gender) { 1 -> "男"; 2 -> "女"; else -> "" },
        "intro" to "", "birthday" to "", "location" to "", "hometown" to "", "school" to "", "background" to "",
        "ip_location" to "", "registered_days" to days, "realname_status" to u.realnameStatus,
        "credit_score" to u.creditScore, "likes_count" to 0,
        "follow_count" to u.following.size, "following_count" to u.following.size,
        "fans_count" to followersOf(u.id), "followers_count" to followersOf(u.id),
        "is_followed" to (viewer != null && u.id in viewer.following),
        "is_member" to u.isMember, "is_esportsman" to u.isRunner,
        "member" to if (u.isMember) mapOf("is_member" to true) else null,
        "badges" to listOfNotNull(
            if (u.realnameStatus == 1) "已实名" else null,
            if (u.isRunner) "认证打手" else null,
        ),
    ) + u.profile
}

internal fun authRoutes() {
    route("POST", "auth/sms", auth = false) { call ->
        val phone = call.str("phone").trim()
        if (!PHONE.matches(phone)) bad("请输入正确的手机号")
        sendCode(phone)
        ok(mapOf("expire_in" to 300))
    }
    route("POST", "auth/login", auth = false) { call ->
        val phone = call.str("phone").trim()
        if (!PHONE.matches(phone)) bad("请输入正确的手机号")
        // Third-party sign-in never hands out a bind ticket here, so any ticket is stale.
        if (call.str("bind_ticket").isNotBlank()) bad("绑定已失效，请重新授权登录")
        checkCode(phone, call.str("code").trim())
        val isNew = State.userByPhone(phone) == null
        ok(loginData(State.userByPhone(phone, create = true)!!, isNew))
    }
    route("POST", "auth/login-password", auth = false) { call ->
        val u = State.userByPhone(call.str("phone").trim())
        if (u == null || u.password == null) bad("账号未设置密码，请使用验证码登录")
        if (u.password != call.str("password")) bad("手机号或密码错误")
        if (u.loginProtect == 1) {
            val code = call.str("sms_code")
            if (code.isBlank()) bad("已开启登录保护，请输入短信验证码", 6004)
            checkCode(u.phone, code)
        }
        ok(loginData(u, false))
    }
    // These sign-in services can't be had on this machine.
    route("POST", "auth/wechat-app-login", auth = false) { bad("微信登录暂不可用，请使用手机号登录") }
    route("POST", "auth/douyin-login", auth = false) { bad("抖音登录暂不可用，请使用手机号登录") }
    route("POST", "auth/logout", auth = false) { call ->
        State.tokens.remove(call.token)
        ok()
    }
}

internal fun meRoutes() {
    route("GET", "me") { call -> ok(meJson(call.me)) }
    route("GET", "me/profile") { call -> ok(profileJson(call.me, call.me)) }
    route("POST", "me/profile") { call ->
        val u = call.me
        call.opt("nickname")?.trim()?.let {
            if (it.isEmpty()) bad("昵称不能为空")
            if (it.length > 20) bad("昵称不超过 20 字")
            u.nickname = it
        }
        call.opt("avatar")?.let { u.avatar = it }
        ok(meJson(u))
    }
    route("PUT", "me/profile") { call ->
        val u = call.me
        if (call.str("intro").trim().length > 100) bad("个人介绍不超过 100 字")
        for (k in PROFILE_KEYS) call.body[k]?.let { u.profile[k] = it }
        ok(profileJson(u, u))
    }
    route("POST", "me/password") { call ->
        val u = call.me
        val pwd = call.str("password")
        if (pwd.length !in 6..20) bad("密码长度需为 6-20 位")
        if (u.password != null && call.str("old_password") != u.password) bad("原密码错误")
        u.password = pwd
        ok(mapOf("has_password" to true))
    }

    route("GET", "me/push-prefs") { call -> ok(PREF_KEYS.associateWith { call.me.pref(it) }) }
    route("PUT", "me/push-prefs") { call ->
        val u = call.me
        for (k in PREF_KEYS) call.opt(k)?.let { v -> u.pushPrefs[k] = if (v == "1" || v == "true") 1 else 0 }
        ok(PREF_KEYS.associateWith { u.pref(it) })
    }

    route("GET", "me/minor-mode") { call ->
        ok(mapOf("enabled" to (call.me.minorMode == 1), "password_set" to (call.me.minorPassword != null)))
    }
    route("POST", "me/minor-mode") { call ->
        val u = call.me
        val pwd = call.str("password")
        if (!SIX_DIGITS.matches(pwd)) bad("请输入 6 位数字密码")
        if (call.bool("enable")) {
            if (u.minorPassword == null) u.minorPassword = pwd else if (u.minorPassword != pwd) bad("密码错误")
            u.minorMode = 1
        } else {
            if (u.minorPassword != pwd) bad("密码错误")
            u.minorMode = 0
        }
        ok(mapOf("enabled" to (u.minorMode == 1), "password_set" to (u.minorPassword != null)))
    }

    route("GET", "me/pay-password") { call ->
        val has = call.me.payPassword != null
        ok(mapOf("has" to has, "has_password" to has))
    }
    route("POST", "me/pay-password") { call ->
        val u = call.me
        val pwd = call.str("password")
        if (!SIX_DIGITS.matches(pwd)) bad("支付密码须为 6 位数字")
        if (u.payPassword != null && call.str("old_password") != u.payPassword) bad("原支付密码错误")
        u.payPassword = pwd
        ok(mapOf("has" to true))
    }
    route("POST", "me/pay-password/code") { call ->
        sendCode(call.me.phone)
        ok(mapOf("expire_in" to 300))
    }
    route("POST", "me/pay-password/reset") { call ->
        val u = call.me
        val pwd = call.str("password")
        if (!SIX_DIGITS.matches(pwd)) bad("支付密码须为 6 位数字")
        checkCode(u.phone, call.str("code").trim())
        u.payPassword = pwd
        ok(mapOf("has" to true))
    }

    route("GET", "me/order-stats") { call ->
        val me = call.me
        fun stats(list: List<Order>) = mapOf(
            "doing" to list.count { it.status in setOf(1, 2, 8, 9) }, "wait_confirm" to list.count { it.status == 3 },
            "finished" to list.count { it.status == 4 }, "total" to list.size,
            "canceled" to list.count { it.status == 5 || it.status == 7 }, "dispute" to list.count { it.status == 6 },
        )
        ok(mapOf(
            "publish" to stats(State.orders.values.filter { it.customerId == me.id }),
            "accept" to stats(State.orders.values.filter { it.runnerId == me.id }),
        ))
    }

    route("GET", "me/coupons") { call ->
        val me = call.me
        // The status filter follows the coupon screen's tabs: 1 usable, 2 used, 3 expired.
        val want = call.opt("status")?.toIntOrNull()?.let { if (it == 1) 0 else it }
        val list = me.coupons.filter { want == null || it.status == want }.map { couponJson(it) }
        page(list, call, mapOf("unused" to me.coupons.count { it.status == 0 }))
    }

    route("GET", "me/following") { call ->
        val me = call.me
        page(me.following.reversed().mapNotNull { State.users[it] }.map { runnerCard(it, me) }, call)
    }

    route("GET", "users/{id}/profile", auth = false) { call ->
        val u = State.users[call.pathInt("id")] ?: bad("用户不存在")
        ok(profileJson(u, call.user))
    }
    route("POST", "users/{id}/follow") { call ->
        val me = call.me
        val id = call.pathInt("id")
        if (State.users[id] == null) bad("用户不存在")
        if (id == me.id) bad("不能关注自己")
        val followed = if (id in me.following) { me.following.remove(id); false } else { me.following.add(id); true }
        ok(mapOf("followed" to followed, "followers_count" to followersOf(id)))
    }
}

fun couponJson(c: Coupon): Map<String, Any?> = mapOf(
    "id" to c.id, "template_id" to c.template.int("id"), "name" to c.template.str("name"),
    "value" to c.template.str("value"), "amount" to c.template.str("value"),
    "min_amount" to c.template.str("min_amount"), "scope" to c.template.str("scope"),
    "status" to c.status, "status_text" to when (c.status) { 0 -> "未使用"; 2 -> "已使用"; else -> "已过期" },
    "expire_at" to fmt(c.expireMillis), "created_at" to fmt(c.createdMillis),
)
