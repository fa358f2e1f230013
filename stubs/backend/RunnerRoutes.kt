// The runner's own side: profile, going online, deposit (paid from the wallet, refunded to it),
// game certificates, real-name face verification (an outside device service: it answers "not
// verified" until a test passes it with Backend.passFace), companion service, cooperation type, and
// the Douyin binding URL (an outside sign-in service: its page never completes here; the status is
// the account routes' account/douyin/status, in AccountRoutes.kt).
package stubs.backend

import java.math.BigDecimal
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** What the runner side keeps per user beyond User.esportsman. */
private class RunnerSide {
    var coopType = ""
    var coopState = "pending"
    var verifyStatus = "none"
    var individual: JsonObject = JsonObject(emptyMap())
    val certs = linkedMapOf<Int, Map<String, Any?>>()
    val depositFlows = mutableListOf<Map<String, Any?>>()
    /** Face sessions: certify_id → passed. */
    val faces = linkedMapOf<String, Boolean>()
    var realName = ""
    var verifiedAt = ""
}

private val sides = mutableMapOf<Int, RunnerSide>()
private val User.side: RunnerSide get() = sides.getOrPut(id) { RunnerSide() }

private val ONLINE_STATES = setOf("locked_casual", "locked_longterm", "individual_active")

private fun rules(): JsonObject = State.seed.obj("runner_rules")

/** The platform approving a runner application (done outside the app): the user becomes a runner. */
fun Backend.approveRunner(phone: String, gameIds: List<Int> = listOf(1)): Int = synchronized(State) {
    val u = State.userByPhone(phone, create = true)!!
    val e = u.esportsman ?: mutableMapOf<String, JsonElement>().also { u.esportsman = it }
    e.putAll(toJson(mapOf(
        "level" to 1, "intro" to "", "cover" to "", "game_ids" to gameIds, "rating_avg" to "5.0", "order_count" to 0,
        "cancel_count" to 0, "assess_level" to "c", "professional" to "", "audit_status" to 1, "is_available" to false,
    )) as JsonObject)
    u.id
}

/** The face-verification service reporting the user's started sessions as passed. */
fun Backend.passFace(userId: Int): Boolean = synchronized(State) {
    val s = State.users[userId]?.side ?: return false
    s.faces.keys.forEach { s.faces[it] = true }
    s.faces.isNotEmpty()
}

private fun User.inClub(): Boolean = clubOf(this) != null

/** Orders the runner holds that are not finished (taken, started, awaiting check). */
private fun User.activeOrders(): Int = State.orders.values.count { it.runnerId == id && it.status in setOf(2, 3, 6, 8, 9) }

private fun User.refundable(): BigDecimal = if (activeOrders() > 0) BigDecimal.ZERO else deposit

private fun companionJson(e: JsonObject) = e.obj("companion").let { c ->
    mapOf("enabled" to c.bool("enabled"), "price" to dec(c.str("price")).m(), "intro" to c.str("intro"),
        "max_hours" to State.seed.obj("pricing").obj("companion").int("max_hours"))
}

private fun depositJson(u: User): Map<String, Any?> {
    val month = now().take(7)
    val spent = State.orders.values.filter { it.runnerId == u.id && it.acceptAt?.startsWith(month) == true }
        .fold(BigDecimal.ZERO) { s, o -> s + o.depositRequired }
    return mapOf(
        "deposit_balance" to u.deposit + u.depositFrozen, "deposit_frozen" to u.depositFrozen,
        "credit_limit" to BigDecimal.ZERO, "credit_frozen" to BigDecimal.ZERO, "available" to u.deposit,
        "refundable" to u.refundable(), "in_debt" to false, "monthly_spent" to spent,
    )
}

private fun coopJson(u: User): Map<String, Any?> {
    val s = u.side
    return mapOf(
        "state" to s.coopState, "cooperation_type" to s.coopType, "locked" to (s.coopState in ONLINE_STATES),
        "verify_status" to s.verifyStatus, "verify_reject_reason" to "", "individual" to s.individual,
    )
}

/** GET esportsmen/me: the runner's own profile (a customer gets audit_status -1 and empty fields). */
private fun runnerMe(u: User): Map<String, Any?> {
    val e = u.runner
    val s = u.side
    return e.toMap() + mapOf(
        "id" to u.id, "user_id" to u.id, "nickname" to u.nickname, "avatar" to u.avatar,
        "user" to mapOf("id" to u.id, "nickname" to u.nickname, "avatar" to u.avatar),
        "audit_status" to if (u.isRunner) e.int("audit_status") else -1,
        "is_available" to e.bool("is_available"), "assess_level" to e.str("assess_level").lowercase(),
        "credit_enabled" to if (rules().bool("credit_enabled")) 1 else 0, "credit_apply_no" to "",
        "intro" to e.str("intro"), "cover" to e.str("cover"), "game_ids" to e["game_ids"],
        "work_time" to e.str("work_time"), "wechat" to e.str("wechat"), "accept_grab" to (e["accept_grab"] == null || e.bool("accept_grab")),
        "esportsman_realname_passed" to s.realName.isNotBlank(),
        "esportsman_realname" to mapOf("real_name" to s.realName, "verified_at" to s.verifiedAt),
        "deposit" to depositJson(u), "deposit_in_debt" to false,
        "social_links" to e.obj("social_links"), "social_names" to e.obj("social_names"),
        "companion" to companionJson(e), "is_club_runner" to u.inClub(),
    )
}

private fun requireRunner(u: User): MutableMap<String, JsonElement> = u.esportsman ?: bad("请先入驻成为打手")

private fun certsOf(u: User): List<Map<String, Any?>> {
    val ids = (u.runner.ints("game_ids") + u.side.certs.keys).distinct()
    return ids.mapNotNull { id ->
        val g = State.game(id) ?: return@mapNotNull null
        u.side.certs[id] ?: mapOf(
            "game_id" to id, "game_name" to g.str("name"), "game_icon" to g.str("icon"), "game_uid" to "", "rank_score" to "",
            "shots" to emptyList<String>(), "certified" to false, "status" to "none", "status_text" to "未提交",
        )
    }
}

private fun depositFlow(u: User, type: String, text: String, dir: String, amount: BigDecimal, remark: String) {
    u.side.depositFlows += mapOf(
        "id" to State.nextId("deposit_flow"), "type" to type, "type_text" to text, "direction" to dir,
        "amount" to amount.m(), "balance_after" to u.deposit.m(), "remark" to remark, "created_at" to now(),
    )
}

internal fun runnerRoutes() {
    route("GET", "esportsmen/me") { call -> ok(runnerMe(call.me)) }

    route("PUT", "esportsmen/me/profile") { call ->
        val u = call.me
        val e = requireRunner(u)
        call.opt("intro")?.let { if (it.trim().length > 500) bad("简介不超过 500 字"); e["intro"] = JsonPrimitive(it.trim()) }
        call.opt("cover")?.let { e["cover"] = JsonPrimitive(it) }
        for (k in listOf("work_time", "wechat")) call.opt(k)?.let { e[k] = JsonPrimitive(it.trim()) }
        (call.body["game_ids"] as? JsonArray)?.let { e["game_ids"] = it }
        call.opt("accept_grab")?.let { e["accept_grab"] = JsonPrimitive(call.bool("accept_grab")) }
        (call.body["social_links"] as? JsonObject)?.let { links ->
            for ((k, v) in links) {
                val s = (v as? JsonPrimitive)?.content.orEmpty()
                if (s.isNotBlank() && !s.matches(Regex("(?i)^https?://.*"))) bad("请填写以 http(s):// 开头的完整链接")
            }
            e["social_links"] = links
        }
        (call.body["social_names"] as? JsonObject)?.let { e["social_names"] = it }
        ok(runnerMe(u))
    }

    route("PUT", "esportsmen/availability") { call ->
        val u = call.me
        val e = requireRunner(u)
        val next = call.bool("available")
        if (next) {
            if (u.runner.int("audit_status") != 1) bad("打手资料审核通过后才能上线接单")
            if (!u.inClub() && u.side.coopState !in ONLINE_STATES) bad("请先在「合作方式」中选择合作方式，选择后方可上线接单")
            val min = rules().dec("online_min_deposit")
            if (u.deposit < min) bad("可用保证金不足 ¥${min.m()}，请先缴纳保证金后再上线")
        }
        e["is_available"] = JsonPrimitive(next)
        ok(mapOf("available" to next, "is_available" to next))
    }

    route("PUT", "esportsmen/me/companion") { call ->
        val u = call.me
        val e = requireRunner(u)
        val enabled = call.bool("enabled")
        val price = dec(call.str("price"))
        val wage = State.seed.obj("pricing").obj("companion").dec("min_hourly_wage")
        if (enabled && price.signum() <= 0) bad("请填写有效的每小时价格")
        if (enabled && price < wage) bad("陪玩价格不能低于最低时薪 ¥${wage.m()}/小时")
        e["companion"] = toJson(mapOf("enabled" to enabled, "price" to price.m(), "intro" to call.str("intro").trim()))
        ok(companionJson(u.runner))
    }

    // ── deposit: from and back to the wallet ──
    route("GET", "esportsmen/me/deposit/flows") { call -> page(call.me.side.depositFlows.reversed(), call) }
    route("POST", "esportsmen/me/deposit/pay") { call ->
        val u = call.me
        val amount = dec(call.str("amount"))
        if (amount.signum() <= 0) bad("请输入缴纳金额")
        if (u.balance < amount) bad("余额不足，请先充值")
        u.move(amount.negate(), "deposit_pay", "缴纳保证金", remark = "保证金")
        u.deposit += amount
        depositFlow(u, "recharge", "缴纳保证金", "in", amount, "钱包余额缴纳")
        ok(depositJson(u))
    }
    route("POST", "esportsmen/me/deposit/refund") { call ->
        val u = call.me
        if (u.activeOrders() > 0) bad("有进行中的订单，暂不可退回保证金")
        val refundable = u.refundable()
        if (refundable.signum() <= 0) bad("当前没有可退回的保证金")
        val amount = call.opt("amount")?.takeIf { it.isNotBlank() }?.let { dec(it) } ?: refundable
        if (amount.signum() <= 0) bad("请输入退回金额")
        if (amount > refundable) bad("最多可退回 ¥${refundable.m()}")
        u.deposit -= amount
        u.move(amount, "deposit_refund", "保证金退回", remark = "保证金")
        depositFlow(u, "refund", "退回余额", "out", amount, "退回到账户余额")
        ok(depositJson(u))
    }
    // Credit-based deposit is a third-party service that is not set up here.
    route("POST", "esportsmen/me/deposit/credit") {
        ok(mapOf("configured" to false, "url" to "", "biz_no" to "", "message" to "信用免押服务暂未开通，请使用余额缴纳"))
    }

    // ── game certificates ──
    route("GET", "esportsmen/me/certs") { call -> ok(mapOf("list" to certsOf(call.me))) }
    route("POST", "esportsmen/me/certs") { call ->
        val u = call.me
        val g = gameOr404(call.int("game_id"))
        if (call.str("game_uid").isBlank()) bad("请填写游戏内昵称 / UID")
        if (call.str("rank_score").isBlank()) bad("请填写段位分")
        val shots = (call.body["shots"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content?.takeIf { s -> s.isNotBlank() } }.orEmpty()
        if (shots.isEmpty()) bad("请上传战绩截图")
        if (shots.size > 2) bad("战绩截图最多 2 张")
        val cert = mapOf(
            "game_id" to g.int("id"), "game_name" to g.str("name"), "game_icon" to g.str("icon"),
            "game_uid" to call.str("game_uid").trim(), "rank_score" to call.str("rank_score").trim(), "shots" to shots,
            "certified" to false, "status" to "pending", "status_text" to "待审核", "updated_at" to now(),
        )
        u.side.certs[g.int("id")] = cert
        ok(cert)
    }

    // ── real-name face verification (outside service) ──
    route("POST", "esportsmen/me/realname/init") { call ->
        val u = call.me
        if (u.side.realName.isNotBlank()) bad("已完成打手实名认证")
        val id = "FACE" + u.id + "_" + State.nextId("face")
        u.side.faces[id] = false
        ok(mapOf("certify_id" to id, "certify_url" to "${Backend.origin}/face/$id"))
    }
    route("POST", "esportsmen/me/realname/query") { call ->
        val u = call.me
        val id = call.str("certify_id")
        val passed = u.side.faces[id] ?: bad("认证会话不存在，请重新发起")
        if (passed) {
            u.side.realName = "*" + u.nickname.takeLast(1)
            u.side.verifiedAt = now()
            u.realnameStatus = 1
        }
        ok(mapOf("passed" to passed, "fail_reason" to if (passed) "" else "尚未完成人脸认证，请重新发起"))
    }
    route("GET", "/face/{id}", auth = false) { call ->
        okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
            .setBody("<html><body><p>人脸核身 ${call.path("id")}：本机替身不做核身。</p></body></html>")
    }

    // ── cooperation type ──
    route("GET", "booster/cooperation/status") { call -> ok(coopJson(call.me)) }
    route("POST", "booster/cooperation/confirm") { call ->
        val u = call.me
        requireRunner(u)
        val s = u.side
        if (s.coopState in ONLINE_STATES) bad("合作方式已锁定，不可更改")
        when (val type = call.str("type")) {
            "casual", "longterm" -> { s.coopType = type; s.coopState = "locked_$type" }
            "individual" -> bad("个体经营合作已调整：请前往「俱乐部」平台申请入驻")
            else -> bad("请选择合作方式")
        }
        ok(coopJson(u))
    }
    route("POST", "booster/cooperation/individual/verify") { call ->
        val u = call.me
        requireRunner(u)
        if (u.side.coopState in ONLINE_STATES) bad("合作方式已锁定，不可更改")
        for (k in listOf("company_name", "license", "bank_account")) if (call.str(k).isBlank()) bad("请完整填写资质信息")
        u.side.coopType = "individual"
        u.side.verifyStatus = "pending"
        u.side.individual = toJson(mapOf("company_name" to call.str("company_name").trim(), "license" to call.str("license"),
            "bank_account" to call.str("bank_account").trim())) as JsonObject
        ok(coopJson(u))
    }

    // ── Douyin binding URL (outside sign-in service) ──
    route("GET", "account/douyin/bind-url") { call ->
        ok(mapOf("url" to "${Backend.origin}/douyin/authorize?uid=${call.me.id}&from=${call.str("from")}"))
    }
}
