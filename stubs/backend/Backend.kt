/*
 * Stand-in for the app's backend, which can't be had: a plain HTTP server on this machine for the
 * tests and the start command. It answers the app's API (core/net/LuyiApi.kt) under /api/v1/ (and
 * /api/v2/, and /v1/donation/ for the donation host) in the app's envelope
 * {"code":0,"message":"ok","data":…}; a business failure is code != 0 with a message, and a call
 * without a valid Bearer token to an endpoint that needs one gets HTTP 401 {"code":401,...}.
 * State is kept in memory only (seeded from stubs/backend/seed.json at start); every answer is
 * computed from what the app sent and the state, there are no canned replies. Payments through a
 * channel stay unpaid: only a test's own call (Backend.markPaid) marks one paid.
 *
 * Adding endpoints: write a file in this folder with one function that registers routes, e.g.
 *
 *     internal fun clubRoutes() {
 *         route("GET", "club/{id}", auth = false) { call -> ok(clubJson(call.pathInt("id"))) }
 *         route("POST", "club/{id}/join") { call -> val me = call.me; ...; ok() }
 *     }
 *
 * and add it to DOMAINS below. Paths are relative to /api/v1/ unless they start with "/".
 * `{name}` matches one path segment (call.path / call.pathInt); a literal segment wins over a
 * parameter ("esportsmen/me" before "esportsmen/{id}"). call.str/int/num/bool read the JSON body
 * first, then the query; call.body is the JSON object sent. call.user is the caller (null for a
 * guest); call.me is the caller or a 401. Answer with ok(data), fail(code, message), page(list,
 * call), or throw bad(message); data may be maps, lists, strings, numbers, JsonElements. Handlers
 * run one at a time under a lock on State, so domain files may keep their own state in top-level
 * vals; a WebSocket end (MockResponse().withWebSocketUpgrade(listener)) must take
 * synchronized(State) in its listener callbacks.
 */
package stubs.backend

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** Every domain file's route registration; add a line here for a new file. */
private val DOMAINS: List<() -> Unit> = listOf(
    ::authRoutes, ::meRoutes, ::catalogRoutes, ::orderRoutes, ::walletRoutes,
    ::signInExtraRoutes,
    ::runnerRoutes,
    ::accountRoutes,
    ::orderActionRoutes,
    ::clubRoutes,
    ::messagingRoutes,
    ::walletMembershipRoutes,
)

object Backend {
    private const val SEED = "stubs/backend/seed.json"
    private var server: MockWebServer? = null
    // Held so the level set in start() sticks; the server logs every request at INFO otherwise.
    private val serverLog = Logger.getLogger(MockWebServer::class.java.name)

    /** http://127.0.0.1:PORT (no trailing slash), set by start(). */
    var origin: String = ""
        private set

    /**
     * Starts the stand-in once (later calls return the same URL), and points the app at it through
     * the system property luyi.api.base. Returns http://127.0.0.1:PORT/api/v1/.
     */
    @Synchronized
    fun start(): String {
        if (server == null) {
            synchronized(State) { State.load(Json.parseToJsonElement(File(SEED).readText()) as JsonObject) }
            DOMAINS.forEach { it() }
            serverLog.level = Level.WARNING
            val s = MockWebServer()
            s.dispatcher = Router
            s.start(InetAddress.getByName("127.0.0.1"), 0)
            origin = "http://127.0.0.1:${s.port}"
            server = s
        }
        val base = "$origin/api/v1/"
        System.setProperty("luyi.api.base", base)
        return base
    }

    // ── test-only hooks ──

    /** The last SMS code sent to this phone (login, pay-password reset), or null. */
    fun smsCode(phone: String): String? = synchronized(State) { State.smsCodes[phone] }

    /**
     * Credits a user's wallet (or, with deposit = true, their runner deposit) by amount; the user
     * is found by id (Int) or phone (String), and a phone not seen yet gets a new user. Returns the
     * new balance.
     */
    fun credit(userPhoneOrId: Any, amount: Number, deposit: Boolean = false): String = synchronized(State) {
        val u = when (userPhoneOrId) {
            is Int -> State.users[userPhoneOrId] ?: error("no user $userPhoneOrId")
            else -> State.userByPhone(userPhoneOrId.toString(), create = true)!!
        }
        val a = dec(amount)
        if (deposit) { u.deposit += a; u.deposit.m() }
        else { u.move(a, "adjust", "平台调整", remark = "测试入账"); u.balance.m() }
    }

    /** Marks a channel payment (its request_no) paid, as the pay channel's callback would. */
    fun markPaid(payNo: String): Boolean = synchronized(State) {
        val p = State.payments[payNo] ?: return false
        if (p.status != 0) return p.status == 1
        p.pay()
        true
    }
}

// ───────────────────────────── router ─────────────────────────────

class Route(val method: String, val segments: List<String>, val auth: Boolean, val handler: (Call) -> MockResponse) {
    val literals = segments.count { !it.startsWith("{") }

    fun match(path: List<String>): Map<String, String>? {
        if (path.size != segments.size) return null
        val params = mutableMapOf<String, String>()
        for ((i, s) in segments.withIndex()) {
            if (s.startsWith("{")) params[s.trim('{', '}')] = path[i] else if (s != path[i]) return null
        }
        return params
    }
}

/** Registers a handler; path relative to /api/v1/ unless it starts with "/". */
fun route(method: String, path: String, auth: Boolean = true, handler: (Call) -> MockResponse) {
    val full = if (path.startsWith("/")) path else "/api/v1/$path"
    Router.routes += Route(method.uppercase(), full.split('/').filter { it.isNotEmpty() }, auth, handler)
}

object Router : Dispatcher() {
    val routes = mutableListOf<Route>()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return fail(404, "接口不存在", 404)
        val path = url.pathSegments.filter { it.isNotEmpty() }
        val method = request.method ?: "GET"
        val found = routes.filter { it.method == method }.mapNotNull { r -> r.match(path)?.let { r to it } }
            .maxByOrNull { it.first.literals }
            ?: return if (routes.any { it.match(path) != null }) fail(405, "请求方式错误", 405) else fail(404, "接口不存在", 404)
        return synchronized(State) {
            val token = request.getHeader("Authorization")?.removePrefix("Bearer")?.trim().orEmpty()
            val user = State.tokens[token]?.let { State.users[it] }
            if (found.first.auth && user == null) return@synchronized unauthorized()
            try {
                found.first.handler(Call(request, found.second, user, token))
            } catch (e: Failure) {
                fail(e.code, e.message ?: "请求失败")
            } catch (e: Unauthorized) {
                unauthorized()
            } catch (e: Throwable) {
                e.printStackTrace()
                fail(500, "服务器开小差了：${e.message}", 500)
            }
        }
    }
}

class Failure(val code: Int, message: String) : RuntimeException(message)
class Unauthorized : RuntimeException()

/** Ends the handler with a business failure (HTTP 200, code != 0). */
fun bad(message: String, code: Int = 1): Nothing = throw Failure(code, message)

class Call(val request: RecordedRequest, val params: Map<String, String>, val user: User?, val token: String) {
    val url = request.requestUrl!!
    val bytes: ByteArray = request.body.readByteArray()
    val json: JsonElement? = runCatching { Json.parseToJsonElement(bytes.decodeToString()) }.getOrNull()
    val body: JsonObject = json as? JsonObject ?: JsonObject(emptyMap())

    /** The caller, or HTTP 401. */
    val me: User get() = user ?: throw Unauthorized()

    fun path(name: String): String = params[name] ?: ""
    fun pathInt(name: String): Int = params[name]?.toIntOrNull() ?: bad("参数错误：$name")
    fun query(name: String): String? = url.queryParameter(name)

    /** A body field, else a query parameter; null when absent or JSON null. */
    fun opt(name: String): String? =
        (body[name] as? JsonPrimitive)?.contentOrNull ?: body[name]?.takeIf { it !is JsonNull && it !is JsonPrimitive }?.toString()
            ?: query(name)

    fun str(name: String, default: String = ""): String = opt(name) ?: default
    fun int(name: String, default: Int = 0): Int = opt(name)?.toDoubleOrNull()?.toInt() ?: default
    fun num(name: String): Double? = opt(name)?.toDoubleOrNull()
    fun bool(name: String): Boolean = opt(name).let { it == "true" || it == "1" }
    fun obj(name: String): JsonObject = body[name] as? JsonObject ?: JsonObject(emptyMap())
}

// ───────────────────────────── replies ─────────────────────────────

fun jsonResponse(status: Int, body: JsonElement): MockResponse = MockResponse().setResponseCode(status)
    .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

fun ok(data: Any? = JsonObject(emptyMap())): MockResponse =
    jsonResponse(200, toJson(mapOf("code" to 0, "message" to "ok", "data" to (data ?: JsonNull))))

fun fail(code: Int, message: String, status: Int = 200): MockResponse =
    jsonResponse(status, toJson(mapOf("code" to code, "message" to message, "data" to JsonNull)))

fun unauthorized(): MockResponse = fail(401, "请重新登录", 401)

/** One page of list in the shape PageData / pageList() read, honouring page and page_size. */
fun page(list: List<Any?>, call: Call, extra: Map<String, Any?> = emptyMap()): MockResponse {
    val p = call.int("page", 1).coerceAtLeast(1)
    val size = call.int("page_size", call.int("size", 20)).coerceIn(1, 200)
    val items = list.drop((p - 1) * size).take(size)
    return ok(mapOf("list" to items, "total" to list.size, "page" to p, "page_size" to size) + extra)
}

/** Maps, lists, strings, numbers, booleans and JsonElements to JSON; null map values are left out. */
fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is BigDecimal -> JsonPrimitive(v.m())
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.filter { it.value != null }.associate { it.key.toString() to toJson(it.value) })
    is Iterable<*> -> JsonArray(v.map { toJson(it) })
    is Array<*> -> JsonArray(v.map { toJson(it) })
    else -> JsonPrimitive(v.toString())
}

// ───────────────────────────── JSON and money helpers ─────────────────────────────

fun JsonObject.str(k: String): String = (this[k] as? JsonPrimitive)?.contentOrNull ?: ""
fun JsonObject.int(k: String): Int = str(k).toDoubleOrNull()?.toInt() ?: 0
fun JsonObject.dec(k: String): BigDecimal = str(k).trim().toBigDecimalOrNull() ?: BigDecimal.ZERO
fun JsonObject.bool(k: String): Boolean = str(k).let { it == "true" || it == "1" }
fun JsonObject.obj(k: String): JsonObject = this[k] as? JsonObject ?: JsonObject(emptyMap())
fun JsonObject.objs(k: String): List<JsonObject> = (this[k] as? JsonArray)?.filterIsInstance<JsonObject>() ?: emptyList()
fun JsonObject.ints(k: String): List<Int> = (this[k] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.toDoubleOrNull()?.toInt() } ?: emptyList()
operator fun JsonObject.plus(m: Map<String, Any?>): JsonObject = toJson(this.toMap() + m) as JsonObject

fun dec(v: Any?): BigDecimal = when (v) {
    is BigDecimal -> v
    null -> BigDecimal.ZERO
    else -> v.toString().trim().toBigDecimalOrNull() ?: BigDecimal.ZERO
}

/** Two decimals, as the app shows money ("12.50"). */
fun BigDecimal.m(): String = setScale(2, RoundingMode.HALF_UP).toPlainString()

fun now(): String = fmt(System.currentTimeMillis())
fun fmt(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(millis))
fun newToken(): String = UUID.randomUUID().toString().replace("-", "")

// ───────────────────────────── state ─────────────────────────────

class User(val id: Int, var phone: String) {
    var nickname = "用户" + phone.takeLast(4)
    var avatar = ""
    var createdAt = now()
    var password: String? = null
    var payPassword: String? = null
    var balance: BigDecimal = BigDecimal.ZERO
    var frozen: BigDecimal = BigDecimal.ZERO
    var totalIncome: BigDecimal = BigDecimal.ZERO
    /** Runner deposit: available, and frozen by accepted orders. */
    var deposit: BigDecimal = BigDecimal.ZERO
    var depositFrozen: BigDecimal = BigDecimal.ZERO
    var creditScore = 100
    var realnameStatus = 0
    var loginProtect = 0
    var minorMode = 0
    var minorPassword: String? = null
    /** Extra profile fields: gender, intro, birthday, location, hometown, school, background. */
    val profile = linkedMapOf<String, JsonElement>()
    /** Runner profile (seed "esportsman"), null for a plain customer. */
    var esportsman: MutableMap<String, JsonElement>? = null
    val following = linkedSetOf<Int>()
    val pushPrefs = linkedMapOf<String, Int>()
    val coupons = mutableListOf<Coupon>()
    val flows = mutableListOf<JsonObject>()
    /** Membership expiry (millis) by scene: accept / publish. */
    val memberships = mutableMapOf<String, Long>()
    /** Free slot for other domain files. */
    val data = mutableMapOf<String, Any?>()

    val isRunner: Boolean get() = esportsman != null
    /** The runner profile as JSON (empty for a customer). */
    val runner: JsonObject get() = JsonObject(esportsman ?: emptyMap())
    val isMember: Boolean get() = memberships.values.any { it > System.currentTimeMillis() }

    /** Adds amount (negative to take) to the wallet and records a flow; refuses to go below zero. */
    fun move(amount: BigDecimal, type: String, typeText: String, orderNo: String = "", remark: String = "") {
        if (balance + amount < BigDecimal.ZERO) bad("余额不足")
        balance += amount
        if (type == "order_income" || type == "commission") totalIncome += amount
        flows += toJson(mapOf(
            "id" to State.nextId("flow"), "type" to type, "type_text" to typeText,
            "direction" to if (amount >= BigDecimal.ZERO) "in" else "out", "amount" to amount.abs().m(),
            "balance_after" to balance.m(), "order_no" to orderNo, "remark" to remark, "title" to typeText,
            "created_at" to now(),
        )) as JsonObject
    }
}

class Coupon(val id: Int, val template: JsonObject, val createdMillis: Long) {
    var usedOrderId = 0
    val expireMillis: Long get() = createdMillis + template.int("valid_days").coerceAtLeast(1) * 86_400_000L
    /** 0 unused, 2 used, 3 expired. */
    val status: Int get() = when {
        usedOrderId > 0 -> 2
        System.currentTimeMillis() > expireMillis -> 3
        else -> 0
    }
}

class Order(val id: Int, val orderNo: String, val customerId: Int) {
    var status = 0
    var gameId = 0
    var serverId = 0
    var serviceType = 0
    var serviceTypeId = 0
    var qty = 0.0
    var requirement = ""
    /** What the customer pays: service price + guarantee + live surcharge − coupon. */
    var priceAmount: BigDecimal = BigDecimal.ZERO
    var servicePrice: BigDecimal = BigDecimal.ZERO
    var guaranteeFee: BigDecimal = BigDecimal.ZERO
    var liveFee: BigDecimal = BigDecimal.ZERO
    var couponCut: BigDecimal = BigDecimal.ZERO
    /** Platform fee taken from the runner's share, and the runner's share. */
    var serviceFee: BigDecimal = BigDecimal.ZERO
    var payoffAmount: BigDecimal = BigDecimal.ZERO
    var depositRequired: BigDecimal = BigDecimal.ZERO
    var deadlineHours = 24
    var gameAccount = ""
    var loginMethod = "scan"
    var contactPhone = ""
    var contactQq = ""
    var contactWechat = ""
    var extra: JsonObject = JsonObject(emptyMap())
    /** The designated runner (0 = open to the hall) and the runner who took it. */
    var designatedId = 0
    var runnerId = 0
    var createdMillis = System.currentTimeMillis()
    var createdAt = now()
    var paidAt: String? = null
    var acceptMillis = 0L
    var acceptAt: String? = null
    var startAt: String? = null
    var finishedAt: String? = null
    var startImages = mutableListOf<String>()
    var doneImages = mutableListOf<String>()
    var fastReviewStatus = 0
    /** Free slot for other domain files. */
    val data = mutableMapOf<String, Any?>()
}

/** A payment; onPaid runs when a test marks a channel payment paid, or at once from the wallet. */
class Payment(
    val requestNo: String, val userId: Int, val amount: BigDecimal, val channel: String,
    val biz: String, val bizId: Int, val onPaid: () -> Unit,
) {
    /** 0 unpaid, 1 paid, 2 closed. */
    var status = 0
    var createdAt = now()
    var paidAt: String? = null

    fun pay() { status = 1; paidAt = now(); onPaid() }
}

class Upload(val key: String, val token: String, val userId: Int) {
    var bytes: ByteArray? = null
    var contentType = "application/octet-stream"
}

object State {
    var seed: JsonObject = JsonObject(emptyMap())
        private set
    val users = linkedMapOf<Int, User>()
    val tokens = mutableMapOf<String, Int>()
    val smsCodes = mutableMapOf<String, String>()
    val orders = linkedMapOf<Int, Order>()
    val payments = linkedMapOf<String, Payment>()
    val uploads = mutableMapOf<String, Upload>()
    val reviews = mutableListOf<JsonObject>()
    var popupNotice: JsonObject = JsonObject(emptyMap())
    private val counters = mutableMapOf<String, Int>()

    fun nextId(kind: String): Int = ((counters[kind] ?: 0) + 1).also { counters[kind] = it }

    fun load(seed: JsonObject) {
        this.seed = seed
        popupNotice = seed.obj("popup_notice")
        reviews += seed.objs("reviews")
        for (r in seed.objs("runners")) {
            val u = User(r.int("id"), r.str("phone"))
            u.nickname = r.str("nickname"); u.avatar = r.str("avatar"); u.createdAt = r.str("created_at")
            u.realnameStatus = 1
            u.esportsman = r.obj("esportsman").toMutableMap()
            users[u.id] = u
        }
        counters["user"] = (users.keys.maxOrNull() ?: 1000)
    }

    fun userByPhone(phone: String, create: Boolean = false): User? {
        users.values.firstOrNull { it.phone == phone }?.let { return it }
        if (!create) return null
        val u = User(nextId("user"), phone)
        // New users get the new-user coupons.
        for (t in seed.objs("coupon_templates").filter { it.str("grant") == "new_user" }) {
            u.coupons += Coupon(nextId("coupon"), t, System.currentTimeMillis())
        }
        users[u.id] = u
        return u
    }

    fun list(key: String): List<JsonObject> = seed.objs(key)
    fun game(id: Int): JsonObject? = list("games").firstOrNull { it.int("id") == id }
}
