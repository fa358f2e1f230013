// Clubs: the club home, detail and join, the owner's workbench (profile, home page, members,
// assessment, top runner, channel mode and notices, wallet, withdrawals, deposit, income and bill),
// the runner's club bill and orders, the club channel and direct messages, and the club web
// platform's QR login (the web page that shows the QR code is outside the app: a test opens one with
// Backend.clubWebLogin). Merchants (agents): apply, batch deposit (paid from the wallet), batch
// orders (created unpaid, like any order), commissions on finished batch orders, and invoices.
package stubs.backend

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.random.Random
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

private val MOBILE = Regex("^1\\d{10}$")
private val LEVELS = listOf("c", "b", "a", "s")

private class ClubMember(val id: Int, val userId: Int) {
    /** 0 applied (waiting for the owner), 1 member. */
    var status = 0
    var assessLevel = ""
    var joinedAt = now()
}

private class Club(val id: Int, val ownerId: Int) {
    /** 0 waiting for the platform's review, 1 open, 2 rejected. */
    var status = 0
    var rejectReason = ""
    var name = ""
    var avatar = ""
    var intro = ""
    var companyName = ""
    var licenseNo = ""
    var licenseImage = ""
    var contactName = ""
    var contactPhone = ""
    var bankName = ""
    var bankAccount = ""
    var cover = ""
    var promoImage = ""
    var promoLink = ""
    var accepting = 1
    val media = linkedMapOf<String, String>()
    val mediaNames = linkedMapOf<String, String>()
    var channelMode = 0
    var topRunner = 0
    var gameIds = listOf<Int>()
    var createdAt = now()
    val members = linkedMapOf<Int, ClubMember>()
    val notices = mutableListOf<Map<String, Any?>>()
    val messages = mutableListOf<Map<String, Any?>>()
    /** Direct messages: runner id → messages between the runner and the owner. */
    val dms = linkedMapOf<Int, MutableList<Map<String, Any?>>>()
    /** (runner id, reader id) → id of the last direct message the reader has read. */
    val dmRead = mutableMapOf<Pair<Int, Int>, Int>()
    var balance: BigDecimal = BigDecimal.ZERO
    val withdrawals = mutableListOf<MutableMap<String, Any?>>()
    var deposit: BigDecimal = BigDecimal.ZERO
    val depositFlows = mutableListOf<Map<String, Any?>>()

    val active: List<ClubMember> get() = members.values.filter { it.status == 1 }
}

private class WebLogin(val ticket: String, val code: String, val device: String, val ip: String, val location: String) {
    val createdMillis = System.currentTimeMillis()
    val loginAt = now()
    var clubId = 0
    var scannedBy = 0
    var confirmed = false
}

private class Merchant(val userId: Int, val name: String, val contact: String) {
    val apiKey = newToken()
    val createdAt = now()
    var depositPaidAt: String? = null
    val batches = mutableListOf<Map<String, Any?>>()
    /** Ids of the orders this merchant's batches created. */
    val orderIds = mutableListOf<Int>()
    val invoices = mutableListOf<Map<String, Any?>>()
}

private val clubs: LinkedHashMap<Int, Club> by lazy {
    val map = linkedMapOf<Int, Club>()
    for (s in State.list("clubs")) {
        val c = Club(s.int("id"), s.int("owner_id"))
        c.status = 1; c.name = s.str("name"); c.avatar = s.str("avatar"); c.intro = s.str("intro")
        c.gameIds = s.ints("game_ids"); c.createdAt = s.str("created_at"); c.balance = s.dec("balance")
        for (uid in s.ints("member_ids")) {
            c.members[uid] = ClubMember(State.nextId("club_member"), uid).also { it.status = 1; it.joinedAt = c.createdAt }
        }
        if (s.str("notice").isNotBlank()) {
            c.notices += mapOf("id" to State.nextId("club_notice"), "type" to "notice", "title" to "公告",
                "content" to s.str("notice"), "created_at" to c.createdAt)
        }
        map[c.id] = c
    }
    map
}
private val webLogins = mutableListOf<WebLogin>()
private val merchants = mutableMapOf<Int, Merchant>()

private fun rules(): JsonObject = State.seed.obj("club_rules")

/** The open clubs in the seed's shape (id, name, avatar, intro, owner_id, member_ids, game_ids…). */
fun clubList(): List<JsonObject> = clubs.values.filter { it.status == 1 }.map { c ->
    toJson(mapOf(
        "id" to c.id, "name" to c.name, "avatar" to c.avatar, "intro" to c.intro, "owner_id" to c.ownerId,
        "member_ids" to c.active.map { it.userId }, "game_ids" to c.gameIds, "created_at" to c.createdAt,
        "accepting" to c.accepting,
    )) as JsonObject
}

/**
 * The club DM threads [u] is in, in the message tab's group shape: the owner's one per runner, a
 * runner's own with the club (runner_id 0, as the workbench opens it).
 */
fun clubDmGroups(u: User): List<Map<String, Any?>> = clubs.values.filter { it.status == 1 }.flatMap { c ->
    c.dms.filter { (runner, list) -> list.isNotEmpty() && c.members[runner]?.status == 1 && u.id in setOf(c.ownerId, runner) }
        .map { (runner, list) ->
            val read = c.dmRead[runner to u.id] ?: 0
            mapOf(
                "id" to c.id, "name" to if (u.id == c.ownerId) State.users[runner]?.nickname.orEmpty() else c.name,
                "last" to list.last()["content"], "time" to list.last()["created_at"],
                "unread" to list.count { (it["id"] as Int) > read && it["sender_id"] != u.id },
                "type" to "dm", "club_id" to c.id, "runner_id" to if (u.id == c.ownerId) runner else 0, "at_me" to false,
            )
        }
}

/**
 * The club web platform opening its login page: a QR ticket (32 hex digits) and the 6-digit code
 * shown under it, valid 5 minutes. Returns ticket to code.
 */
fun Backend.clubWebLogin(device: String = "Chrome · Windows", ip: String = "127.0.0.1", location: String = "本机"): Pair<String, String> =
    synchronized(State) {
        val w = WebLogin(newToken(), Random.nextInt(0, 1_000_000).toString().padStart(6, '0'), device, ip, location)
        webLogins += w
        w.ticket to w.code
    }

/** Whether the web login with this ticket was confirmed in the app (as the web page polls). */
fun Backend.clubWebLoginConfirmed(ticket: String): Boolean = synchronized(State) {
    webLogins.any { it.ticket == ticket && it.confirmed }
}

private fun ownedBy(u: User): Club? = clubs.values.firstOrNull { it.ownerId == u.id }

/** The caller's open club, or a failure. */
private fun adminClub(call: Call): Club {
    val c = ownedBy(call.me) ?: bad("你还没有俱乐部")
    if (c.status != 1) bad("俱乐部尚未开通")
    return c
}

private fun memberOf(u: User, status: Int): Club? =
    clubs.values.firstOrNull { c -> c.status == 1 && c.members[u.id]?.status == status }

private fun clubJson(c: Club): Map<String, Any?> = mapOf(
    "id" to c.id, "name" to c.name, "avatar" to c.avatar, "intro" to c.intro, "status" to c.status,
    "member_count" to c.active.size, "accepting" to c.accepting, "cover" to c.cover, "created_at" to c.createdAt,
)

/** The owner's own view: everything the profile, home page and application forms edit. */
private fun clubMineJson(c: Club): Map<String, Any?> = clubJson(c) + mapOf(
    "owner_id" to c.ownerId, "reject_reason" to c.rejectReason, "company_name" to c.companyName,
    "license_no" to c.licenseNo, "license_image" to c.licenseImage, "contact_name" to c.contactName,
    "contact_phone" to c.contactPhone, "bank_name" to c.bankName, "bank_account" to c.bankAccount,
    "promo_image" to c.promoImage, "promo_link" to c.promoLink, "channel_mode" to c.channelMode,
    "top_runner_id" to c.topRunner, "media_names" to c.mediaNames,
) + c.media.mapKeys { "media_" + it.key }

private fun memberJson(c: Club, m: ClubMember): Map<String, Any?> {
    val u = State.users[m.userId]
    return mapOf(
        "id" to m.id, "user_id" to m.userId, "nickname" to u?.nickname.orEmpty(), "avatar" to u?.avatar.orEmpty(),
        "phone" to u?.phone.orEmpty().let { if (it.length == 11) it.take(3) + "****" + it.takeLast(4) else it },
        "status" to m.status, "status_text" to if (m.status == 0) "待审核" else "成员",
        "assess_level" to m.assessLevel, "top" to if (c.topRunner == m.userId) 1 else 0, "joined_at" to m.joinedAt,
    )
}

/** A text field that must not be blank and has a length limit. */
private fun Call.text(name: String, empty: String, max: Int = 500): String {
    val v = str(name).trim()
    if (v.isEmpty()) bad(empty)
    if (v.length > max) bad("内容过长（不超过 $max 字）")
    return v
}

/** Messages with id below before (0 = newest), the last limit of them, oldest first. */
private fun window(list: List<Map<String, Any?>>, call: Call): List<Map<String, Any?>> {
    val before = call.int("before_id")
    val limit = call.int("limit", 20).coerceIn(1, 100)
    return list.filter { before <= 0 || (it["id"] as Int) < before }.takeLast(limit)
}

/** Finished orders of runner in month ("" = all), as bill rows. */
private fun billRows(runnerId: Int, month: String): List<Map<String, Any?>> =
    State.orders.values.filter { it.runnerId == runnerId && it.status == 4 && (it.finishedAt ?: "").startsWith(month) }
        .sortedByDescending { it.id }.map { o ->
            mapOf("id" to o.id, "order_no" to o.orderNo, "title" to o.requirement.ifBlank { "服务订单" },
                "amount" to o.payoffAmount.m(), "created_at" to o.finishedAt, "runner_id" to runnerId,
                "nickname" to State.users[runnerId]?.nickname.orEmpty())
        }

private fun clubFlows(c: Club, month: String) = c.active.flatMap { billRows(it.userId, month) }
    .sortedByDescending { it["created_at"] as String? }

private fun sum(rows: List<Map<String, Any?>>): BigDecimal = rows.fold(BigDecimal.ZERO) { s, r -> s + dec(r["amount"]) }

private fun dmPeer(call: Call, c: Club): Int {
    val me = call.me
    val runner = call.int("runner_id")
    return when {
        me.id == c.ownerId -> runner.takeIf { c.members[it]?.status == 1 } ?: bad("对方不是本俱乐部达人")
        me.id == runner && c.members[runner]?.status == 1 -> runner
        else -> bad("仅俱乐部负责人与本俱乐部达人可私信")
    }
}

private fun webLoginFor(w: WebLogin?, me: User): Map<String, Any?> {
    if (w == null || w.confirmed || System.currentTimeMillis() - w.createdMillis > 5 * 60_000L) bad("二维码已失效，请刷新电脑端页面")
    val c = ownedBy(me)?.takeIf { it.status == 1 } ?: bad("仅俱乐部管理员可授权登录")
    w.clubId = c.id; w.scannedBy = me.id
    return mapOf("ticket" to w.ticket, "club_name" to c.name, "club_avatar" to c.avatar, "location" to w.location,
        "ip" to w.ip, "device" to w.device, "login_at" to w.loginAt)
}

private fun merchantOf(call: Call): Merchant = merchants[call.me.id] ?: bad("你还不是商户，请先申请", 4004)

/** Commission on each finished order of the merchant's batches, at the rate in club_rules. */
private fun commissions(m: Merchant): List<Map<String, Any?>> {
    val rate = State.seed.obj("merchant_rules").dec("commission_rate")
    return m.orderIds.mapNotNull { State.orders[it] }.filter { it.status == 4 }.sortedByDescending { it.id }.map { o ->
        mapOf("id" to o.id, "order_no" to o.orderNo, "title" to "订单 ${o.orderNo} 佣金",
            "amount" to (o.servicePrice * rate).setScale(2, RoundingMode.HALF_UP).m(), "created_at" to o.finishedAt)
    }
}

internal fun clubRoutes() {
    // ── club home, list, detail and join
    route("GET", "club/home") { call ->
        val me = call.me
        val kw = call.str("keyword").trim()
        val list = clubs.values.filter { it.status == 1 && (kw.isEmpty() || kw in it.name) }.map { clubJson(it) }
        page(list, call, mapOf(
            "mine" to ownedBy(me)?.let { clubMineJson(it) },
            "joined" to memberOf(me, 1)?.let { clubJson(it) },
            "join_pending" to memberOf(me, 0)?.let { clubJson(it) },
        ))
    }
    route("GET", "club/my") { call -> ok(ownedBy(call.me)?.takeIf { it.status == 1 }?.let { clubMineJson(it) }) }
    route("GET", "club/joined") { call -> ok(memberOf(call.me, 1)?.let { clubJson(it) }) }
    route("GET", "club/club-list") { call ->
        val kw = call.str("keyword").trim()
        page(clubs.values.filter { it.status == 1 && (kw.isEmpty() || kw in it.name) }.map { clubJson(it) }, call)
    }
    route("GET", "club/{id}", auth = false) { call ->
        val c = clubs[call.pathInt("id")]?.takeIf { it.status == 1 } ?: bad("俱乐部不存在")
        val me = call.user
        ok(clubJson(c) + mapOf(
            "members" to c.active.sortedByDescending { it.userId == c.topRunner }.mapNotNull { m ->
                State.users[m.userId]?.let { u -> runnerCard(u, me) + ("assess_level" to m.assessLevel.ifBlank { u.runner.str("assess_level") }) }
            },
            "is_owner" to (me?.id == c.ownerId), "is_member" to (me != null && c.members[me.id]?.status == 1),
            "join_pending" to (me != null && c.members[me.id]?.status == 0), "channel_mode" to c.channelMode,
        ))
    }
    route("POST", "club/{id}/join") { call ->
        val me = call.me
        val c = clubs[call.pathInt("id")]?.takeIf { it.status == 1 } ?: bad("俱乐部不存在")
        if (!me.isRunner) bad("仅认证达人可加入俱乐部")
        if (c.ownerId == me.id || c.members[me.id]?.status == 1) bad("你已是该俱乐部成员")
        if (memberOf(me, 1) != null) bad("你已加入其他俱乐部")
        if (memberOf(me, 0) != null) bad("已有待审核的加入申请")
        c.members[me.id] = ClubMember(State.nextId("club_member"), me.id)
        ok(mapOf("status" to 0))
    }

    // ── owner: apply, profile, home page
    route("POST", "club/apply") { call ->
        val me = call.me
        val old = ownedBy(me)
        if (old != null && old.status == 0) bad("入驻申请审核中，请勿重复提交")
        if (old != null && old.status == 1) bad("你已开通俱乐部")
        val name = call.text("name", "请填写俱乐部名称", 30)
        if (clubs.values.any { it.name == name && it !== old }) bad("俱乐部名称已被使用")
        val company = call.text("company_name", "请填写经营主体")
        val license = call.text("license_no", "请填写统一社会信用代码", 18)
        val phone = call.str("contact_phone").trim()
        if (!MOBILE.matches(phone)) bad("请填写正确的联系电话")
        val c = old ?: Club(maxOf(clubs.keys.maxOrNull() ?: 0, 0) + 1, me.id).also { clubs[it.id] = it }
        c.status = 0; c.rejectReason = ""; c.name = name; c.companyName = company; c.licenseNo = license
        c.licenseImage = call.str("license_image"); c.intro = call.str("intro").trim()
        c.contactName = call.str("contact_name").trim(); c.contactPhone = phone
        c.bankName = call.str("bank_name").trim(); c.bankAccount = call.str("bank_account").trim()
        ok(clubMineJson(c))
    }
    route("PUT", "club/profile") { call ->
        val c = adminClub(call)
        val name = call.text("name", "请填写俱乐部名称", 30)
        if (clubs.values.any { it.name == name && it !== c }) bad("俱乐部名称已被使用")
        val phone = call.str("contact_phone").trim()
        if (phone.isNotEmpty() && !MOBILE.matches(phone)) bad("请填写正确的联系电话")
        c.name = name; c.avatar = call.str("avatar"); c.intro = call.str("intro").trim()
        c.contactName = call.str("contact_name").trim(); c.contactPhone = phone
        c.bankName = call.str("bank_name").trim(); c.bankAccount = call.str("bank_account").trim()
        ok(clubMineJson(c))
    }
    route("PUT", "club/home") { call ->
        val c = adminClub(call)
        c.cover = call.str("cover"); c.promoImage = call.str("promo_image"); c.promoLink = call.str("promo_link").trim()
        c.accepting = if (call.bool("accepting")) 1 else 0
        for ((k, v) in call.body) if (k.startsWith("media_") && k != "media_names") {
            (v as? JsonPrimitive)?.contentOrNull?.let { c.media[k.removePrefix("media_")] = it }
        }
        for ((k, v) in call.obj("media_names")) (v as? JsonPrimitive)?.contentOrNull?.let { c.mediaNames[k] = it }
        ok(clubMineJson(c))
    }

    // ── owner: members
    route("GET", "club/members") { call ->
        val c = adminClub(call)
        val status = call.int("status", -1)
        val kw = call.str("keyword").trim()
        val list = c.members.values.filter { m ->
            val u = State.users[m.userId]
            (status < 0 || m.status == status) && m.userId != c.ownerId &&
                (kw.isEmpty() || (u != null && (kw in u.nickname || kw in u.phone)))
        }.sortedWith(compareBy<ClubMember> { it.status }.thenByDescending { it.userId == c.topRunner })
        page(list.map { memberJson(c, it) }, call)
    }
    route("POST", "club/members") { call ->
        val c = adminClub(call)
        val phone = call.str("phone").trim()
        if (!MOBILE.matches(phone)) bad("请输入正确的手机号")
        val u = State.userByPhone(phone) ?: bad("该手机号未注册")
        if (!u.isRunner) bad("该用户还不是认证达人")
        if (u.id == c.ownerId || c.members[u.id]?.status == 1) bad("该达人已在俱乐部中")
        if (memberOf(u, 1) != null) bad("该达人已加入其他俱乐部")
        val m = c.members[u.id] ?: ClubMember(State.nextId("club_member"), u.id).also { c.members[u.id] = it }
        m.status = 1; m.joinedAt = now()
        ok(memberJson(c, m))
    }
    route("POST", "club/members/{id}/handle") { call ->
        val c = adminClub(call)
        val m = c.members.values.firstOrNull { it.id == call.pathInt("id") } ?: bad("成员不存在")
        if (m.status != 0) bad("该申请已处理")
        when (call.str("action")) {
            "approve" -> {
                if (State.users[m.userId]?.let { memberOf(it, 1) } != null) bad("该达人已加入其他俱乐部")
                m.status = 1; m.joinedAt = now()
            }
            "reject" -> c.members.remove(m.userId)
            else -> bad("未知操作")
        }
        ok(memberJson(c, m))
    }
    route("POST", "club/members/{id}/assess") { call ->
        val c = adminClub(call)
        val m = c.members.values.firstOrNull { it.id == call.pathInt("id") && it.status == 1 } ?: bad("成员不存在")
        val level = call.str("level").trim().lowercase()
        if (level !in LEVELS) bad("考核等级无效")
        m.assessLevel = level
        ok(memberJson(c, m))
    }
    route("POST", "club/top-runner") { call ->
        val c = adminClub(call)
        val uid = call.int("user_id")
        if (c.members[uid]?.status != 1 || uid == c.ownerId) bad("只能置顶本俱乐部达人")
        c.topRunner = uid
        ok(mapOf("user_id" to uid))
    }

    // ── owner: channel mode and notices
    route("GET", "club/channel") { call ->
        val c = adminClub(call)
        ok(mapOf("channel_mode" to c.channelMode, "notices" to c.notices.reversed()))
    }
    route("PUT", "club/channel") { call ->
        val c = adminClub(call)
        val mode = call.int("channel_mode", -1)
        if (mode !in 0..1) bad("频道模式无效")
        c.channelMode = mode
        ok(mapOf("channel_mode" to mode))
    }
    route("POST", "club/notices") { call ->
        val c = adminClub(call)
        val content = call.text("content", "请输入公告内容", 1000)
        val n = mapOf("id" to State.nextId("club_notice"), "type" to call.str("type", "notice"),
            "title" to call.str("title").trim().take(50), "content" to content, "created_at" to now())
        c.notices += n
        ok(n)
    }
    route("DELETE", "club/notices/{id}") { call ->
        val c = adminClub(call)
        if (!c.notices.removeIf { it["id"] == call.pathInt("id") }) bad("公告不存在")
        ok()
    }

    // ── owner: wallet, income, bill flows, withdrawals, deposit
    route("GET", "club/wallet") { call ->
        val c = adminClub(call)
        val frozen = c.withdrawals.filter { it["status"] == 0 }.fold(BigDecimal.ZERO) { s, w -> s + dec(w["amount"]) }
        ok(mapOf("balance" to c.balance, "frozen_balance" to frozen, "total_income" to sum(clubFlows(c, ""))))
    }
    route("GET", "club/income") { call ->
        val c = adminClub(call)
        val month = call.str("month").trim()
        val rows = clubFlows(c, month).filter { r ->
            val d = (r["created_at"] as String?).orEmpty()
            (call.str("date_from").isBlank() || d >= call.str("date_from")) && (call.str("date_to").isBlank() || d.take(10) <= call.str("date_to"))
        }
        ok(mapOf("month" to month, "total_income" to sum(rows), "order_count" to rows.size))
    }
    route("GET", "club/bill/flows") { call -> page(clubFlows(adminClub(call), call.str("month").trim()), call) }
    route("GET", "club/withdrawals") { call -> page(adminClub(call).withdrawals.reversed(), call) }
    route("POST", "club/withdraw") { call ->
        val c = adminClub(call)
        val amount = dec(call.str("amount"))
        if (amount.signum() <= 0) bad("请输入正确的提现金额")
        if (amount > c.balance) bad("可提现余额不足")
        val images = call.body["invoice_images"].let { it as? kotlinx.serialization.json.JsonArray }
            ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.takeIf { s -> s.isNotBlank() } }.orEmpty()
        if (images.isEmpty()) bad("请上传发票照片")
        c.balance -= amount
        val w = mutableMapOf<String, Any?>("id" to State.nextId("club_withdraw"), "amount" to amount.m(), "status" to 0,
            "status_text" to "审核中", "invoice_images" to images, "created_at" to now())
        c.withdrawals += w
        ok(w)
    }
    route("GET", "club/deposit") { call ->
        val c = adminClub(call)
        ok(mapOf("balance" to c.deposit, "required" to rules().dec("deposit_required"),
            "enough" to (c.deposit >= rules().dec("deposit_required"))))
    }
    route("GET", "club/deposit/flows") { call -> page(adminClub(call).depositFlows.reversed(), call) }
    route("POST", "club/deposit/recharge") { call ->
        val c = adminClub(call)
        val amount = dec(call.str("amount"))
        if (amount.signum() <= 0) bad("请输入正确的充值金额")
        // Paid from the owner's wallet; User.move refuses when the balance is short.
        call.me.move(amount.negate(), "club_deposit", "俱乐部保证金", remark = c.name)
        c.deposit += amount
        c.depositFlows += mapOf("id" to State.nextId("club_deposit_flow"), "title" to "保证金充值", "amount" to "+" + amount.m(),
            "balance_after" to c.deposit.m(), "created_at" to now())
        ok(mapOf("balance" to c.deposit))
    }

    // ── runner: bill and orders
    route("GET", "club/bill") { call ->
        val me = call.me
        memberOf(me, 1) ?: bad("你还没有加入俱乐部")
        val rows = billRows(me.id, call.str("month").trim())
        page(rows, call, mapOf("total_amount" to sum(rows)))
    }
    route("GET", "club/runner-orders") { call ->
        val me = call.me
        page(State.orders.values.filter { it.runnerId == me.id }.sortedByDescending { it.id }.map { orderJson(it, me) }, call)
    }

    // ── channel and direct messages
    route("GET", "club/{id}/notices") { call ->
        val c = clubs[call.pathInt("id")]?.takeIf { it.status == 1 } ?: bad("俱乐部不存在")
        ok(mapOf("list" to c.notices.reversed()))
    }
    route("GET", "club/{id}/messages") { call ->
        val me = call.me
        val c = clubs[call.pathInt("id")]?.takeIf { it.status == 1 } ?: bad("俱乐部不存在")
        if (c.channelMode == 1 && me.id != c.ownerId && c.members[me.id]?.status != 1) bad("该频道需加入俱乐部后查看")
        ok(mapOf("list" to window(c.messages, call)))
    }
    route("POST", "club/{id}/messages") { call ->
        val me = call.me
        val c = clubs[call.pathInt("id")]?.takeIf { it.status == 1 } ?: bad("俱乐部不存在")
        if (me.id != c.ownerId && c.members[me.id]?.status != 1) bad("仅俱乐部成员可发言")
        val m = mapOf("id" to State.nextId("club_message"), "user_id" to me.id, "nickname" to me.nickname,
            "avatar" to me.avatar, "content" to call.text("content", "消息内容不能为空"), "created_at" to now())
        c.messages += m
        ok(m)
    }
    route("POST", "club/{id}/read") { call ->
        call.me
        clubs[call.pathInt("id")] ?: bad("俱乐部不存在")
        ok()
    }
    route("GET", "club/{id}/dm-messages") { call ->
        val me = call.me
        val c = clubs[call.pathInt("id")]?.takeIf { it.status == 1 } ?: bad("俱乐部不存在")
        val runner = dmPeer(call, c)
        ok(mapOf("list" to window(c.dms[runner].orEmpty(), call).map { it + ("mine" to (it["sender_id"] == me.id)) }))
    }
    route("POST", "club/{id}/dm-messages") { call ->
        val me = call.me
        val c = clubs[call.pathInt("id")]?.takeIf { it.status == 1 } ?: bad("俱乐部不存在")
        val runner = dmPeer(call, c)
        val m = mapOf("id" to State.nextId("club_dm"), "sender_id" to me.id, "nickname" to me.nickname,
            "content" to call.text("content", "消息内容不能为空"), "created_at" to now())
        c.dms.getOrPut(runner) { mutableListOf() } += m
        ok(m + ("mine" to true))
    }
    route("POST", "club/{id}/dm-read") { call ->
        val c = clubs[call.pathInt("id")]?.takeIf { it.status == 1 } ?: bad("俱乐部不存在")
        val runner = dmPeer(call, c)
        c.dms[runner]?.lastOrNull()?.let { c.dmRead[runner to call.me.id] = it["id"] as Int }
        ok()
    }

    // ── club web platform QR login
    route("POST", "club-qr/scan") { call ->
        ok(webLoginFor(webLogins.firstOrNull { it.ticket == call.str("ticket").trim() }, call.me))
    }
    route("POST", "club-qr/code") { call ->
        val code = call.str("code").trim()
        if (code.length != 6) bad("请输入电脑端显示的 6 位口令")
        ok(webLoginFor(webLogins.lastOrNull { it.code == code } ?: bad("口令错误或已失效"), call.me))
    }
    route("POST", "club-qr/confirm") { call ->
        val me = call.me
        val w = webLogins.firstOrNull { it.ticket == call.str("ticket").trim() } ?: bad("二维码已失效，请刷新电脑端页面")
        if (w.scannedBy != me.id) bad("请先扫码")
        if (w.confirmed) bad("已确认登录")
        w.confirmed = true
        ok(mapOf("confirmed" to true))
    }

    // ── merchant (agent) centre
    route("POST", "agent/apply") { call ->
        val me = call.me
        if (merchants[me.id] != null) bad("你已是商户")
        val name = call.text("name", "请填写商户名称", 30)
        val contact = call.text("contact", "请填写联系方式", 30)
        merchants[me.id] = Merchant(me.id, name, contact)
        ok(mapOf("api_key" to merchants[me.id]!!.apiKey))
    }
    route("GET", "agent/me") { call ->
        val m = merchantOf(call)
        ok(mapOf("user_id" to m.userId, "name" to m.name, "contact" to m.contact, "api_key" to m.apiKey, "created_at" to m.createdAt))
    }
    route("GET", "agent/batch-status") { call ->
        val m = merchantOf(call)
        ok(mapOf("enabled" to (m.depositPaidAt != null), "deposit_amount" to State.seed.obj("merchant_rules").dec("batch_deposit"),
            "paid_at" to m.depositPaidAt))
    }
    route("POST", "agent/batch-deposit/pay") { call ->
        val m = merchantOf(call)
        if (m.depositPaidAt != null) bad("押金已缴纳")
        call.me.move(State.seed.obj("merchant_rules").dec("batch_deposit").negate(), "merchant_deposit", "批量发单押金")
        m.depositPaidAt = now()
        ok(mapOf("enabled" to true))
    }
    route("GET", "agent/commissions") { call -> page(commissions(merchantOf(call)), call) }
    route("POST", "orders/batch") { call ->
        val me = call.me
        val m = merchantOf(call)
        if (m.depositPaidAt == null) bad("请先缴纳批量发单押金")
        val game = gameOr404(call.int("game_id"))
        val serverId = call.int("server_id")
        if (serverId > 0 && serversOf(game.int("id")).none { it.int("id") == serverId }) bad("请选择游戏大区")
        val price = dec(call.str("price_amount"))
        if (price < State.seed.obj("pricing").dec("min_price")) bad("每单价格最低 ${State.seed.obj("pricing").dec("min_price").m()} 元")
        val lines = (call.body["requirements"] as? kotlinx.serialization.json.JsonArray)
            ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { s -> s.isNotEmpty() } }.orEmpty()
        if (lines.isEmpty()) bad("请填写发单内容")
        if (lines.size > 30) bad("单次最多批量发布 30 单")
        val batchNo = "B" + now().filter { it.isDigit() }.take(8) + State.nextId("batch").toString().padStart(4, '0')
        for (line in lines) {
            val id = State.nextId("order")
            val o = Order(id, "LY" + now().take(10).replace("-", "") + id.toString().padStart(6, '0'), me.id)
            o.gameId = game.int("id"); o.serverId = serverId; o.serviceType = call.int("service_type", 1)
            o.requirement = line; o.servicePrice = price; o.priceAmount = price
            o.serviceFee = orderFee(price, false); o.payoffAmount = price - o.serviceFee
            o.gameAccount = line.take(20); o.contactPhone = me.phone
            o.data["batch_no"] = batchNo
            State.orders[id] = o
            m.orderIds += id
        }
        val b = mapOf("id" to State.nextId("batch_row"), "batch_no" to batchNo, "count" to lines.size,
            "game_name" to game.str("name"), "price_amount" to price.m(), "total_amount" to (price * BigDecimal(lines.size)).m(),
            "status_text" to "待支付", "created_at" to now())
        m.batches += b
        ok(b)
    }
    route("GET", "orders/batches") { call -> page(merchantOf(call).batches.reversed(), call) }
    route("GET", "merchant/invoices") { call -> page(merchantOf(call).invoices.reversed(), call) }
    route("POST", "merchant/invoice") { call ->
        val m = merchantOf(call)
        val amount = dec(call.str("amount"))
        if (amount.signum() <= 0) bad("请填写开票金额")
        val title = call.text("title", "请填写发票抬头", 60)
        val email = call.str("receiver_email").trim()
        if (email.isNotEmpty() && !email.contains('@')) bad("邮箱格式不正确")
        val i = mapOf("id" to State.nextId("invoice"), "amount" to amount.m(), "title" to title,
            "tax_no" to call.str("tax_no").trim(), "content" to call.str("content", "服务费"), "receiver_email" to email,
            "status" to 0, "status_text" to "待开票", "created_at" to now())
        m.invoices += i
        ok(i)
    }
}
