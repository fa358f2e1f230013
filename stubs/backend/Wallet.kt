// Wallet and flows, paying for orders (wallet, or a pay channel that stays unpaid until a test marks
// it paid), and image/voice upload (token, the upload URL it names, and the stored files).
package stubs.backend

import java.math.BigDecimal
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

fun walletJson(u: User) = mapOf(
    "balance" to u.balance, "frozen_balance" to u.frozen, "total_income" to u.totalIncome,
    "is_member" to u.isMember, "min_withdraw_amount" to State.seed.obj("fees").obj("withdraw").str("amount_min"),
    "deposit_balance" to u.deposit, "deposit_frozen" to u.depositFrozen,
)

/**
 * Opens a channel payment of amount for a business object; onPaid runs when a test marks it paid
 * (Backend.markPaid). Other domains (membership, recharge) may use it too.
 */
fun newPayment(u: User, amount: BigDecimal, channel: String, biz: String, bizId: Int, onPaid: () -> Unit): Payment {
    if (State.list("pay_channels").none { it.str("channel") == channel && it.bool("enabled") }) bad("暂不支持该支付方式")
    val no = "PAY" + now().filter { it.isDigit() } + State.nextId("payment").toString().padStart(4, '0')
    return Payment(no, u.id, amount, channel, biz, bizId, onPaid).also { State.payments[no] = it }
}

/** The pay parameters the app opens: a cashier page on this machine that never takes money. */
fun payParams(p: Payment) = mapOf("request_no" to p.requestNo, "channel" to p.channel, "pay_url" to "${Backend.origin}/pay/cashier/${p.requestNo}")

internal fun walletRoutes() {
    route("GET", "wallet") { call -> ok(walletJson(call.me)) }
    route("GET", "wallet/flows") { call ->
        val dir = when (call.str("type")) { "income" -> "in"; "expense" -> "out"; else -> null }
        page(call.me.flows.filter { dir == null || it.str("direction") == dir }.reversed(), call)
    }

    route("GET", "pay/channels", auth = false) { ok(mapOf("list" to State.list("pay_channels").filter { it.bool("enabled") })) }
    route("POST", "pay/create") { call ->
        val me = call.me
        val o = orderOf(call.int("order_id"), me)
        if (o.customerId != me.id || o.status != 0) bad("订单状态已变更，无需支付")
        val p = newPayment(me, o.priceAmount, call.str("channel", "douyin"), "order", o.id) { o.markPaid() }
        ok(mapOf("request_no" to p.requestNo, "order_id" to o.id, "amount" to p.amount, "channel" to p.channel, "pay_params" to payParams(p)))
    }
    route("GET", "pay/status") { call ->
        val me = call.me
        val no = call.str("request_no")
        if (no.isNotBlank()) {
            val p = State.payments[no]?.takeIf { it.userId == me.id } ?: bad("支付单不存在")
            return@route ok(mapOf("request_no" to no, "order_id" to p.bizId, "biz" to p.biz, "pay_status" to if (p.status == 1) 1 else 0,
                "status" to p.status, "paid_at" to p.paidAt) + rechargeState(p))
        }
        val o = orderOf(call.int("order_id"), me)
        ok(mapOf("order_id" to o.id, "pay_status" to if (o.paidAt != null) 1 else 0, "status" to o.status, "paid_at" to o.paidAt))
    }
    route("POST", "pay/close") { call ->
        val me = call.me
        val no = call.str("request_no")
        val orderId = call.int("order_id")
        val mine = State.payments.values.filter { p ->
            p.userId == me.id && (if (no.isNotBlank()) p.requestNo == no else p.biz == "order" && p.bizId == orderId)
        }
        if (mine.isEmpty()) bad("支付单不存在")
        mine.filter { it.status == 0 }.forEach { it.status = 2 }
        val paid = mine.any { it.status == 1 || (it.biz == "order" && State.orders[it.bizId]?.paidAt != null) }
        ok(mapOf("pay_status" to if (paid) 1 else 0, "closed" to !paid))
    }
    route("POST", "pay/wallet") { call ->
        val me = call.me
        val o = orderOf(call.int("order_id"), me)
        if (o.customerId != me.id || o.status != 0) bad("订单状态已变更，无需支付")
        if (me.payPassword == null) bad("请先设置支付密码")
        if (call.str("pay_password") != me.payPassword) bad("支付密码错误")
        if (me.balance < o.priceAmount) bad("余额不足，请充值或选择其他支付方式")
        me.move(o.priceAmount.negate(), "order_pay", "订单支付", o.orderNo)
        o.markPaid()
        ok(mapOf("order_id" to o.id, "pay_status" to 1, "status" to o.status, "balance" to me.balance))
    }
    route("GET", "/pay/cashier/{no}", auth = false) { call ->
        val p = State.payments[call.path("no")]
        MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(
            "<html><body><p>支付单 ${call.path("no")}：${if (p?.status == 1) "已支付" else "待支付"}</p>" +
                "<p>本机替身不收款。</p></body></html>"
        )
    }

    route("POST", "upload/token") { call ->
        val ext = call.str("ext", "jpg").filter { it.isLetterOrDigit() }.take(5).ifBlank { "jpg" }
        val scene = call.str("scene", "img").filter { it.isLetterOrDigit() || it == '_' }.ifBlank { "img" }
        val key = "${scene}_${newToken()}.$ext"
        val up = Upload(key, newToken(), call.me.id)
        State.uploads[key] = up
        ok(mapOf("upload_host" to "${Backend.origin}/upload", "upload_token" to up.token, "key" to key,
            "url" to "${Backend.origin}/files/$key"))
    }
    // The upload URL named by upload/token: a multipart form of key, token and file. Answers the
    // bare {"key":…} the uploader reads.
    route("POST", "/upload", auth = false) { call ->
        val boundary = call.request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"').orEmpty()
        if (boundary.isBlank()) return@route jsonResponse(400, toJson(mapOf("error" to "multipart expected")))
        val fields = mutableMapOf<String, String>()
        var file: ByteArray? = null
        var type = "application/octet-stream"
        MultipartReader(Buffer().write(call.bytes), boundary).use { r ->
            while (true) {
                val part = r.nextPart() ?: break
                val name = Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1).orEmpty()
                if (name == "file") { file = part.body.readByteArray(); part.headers["Content-Type"]?.let { type = it } }
                else fields[name] = part.body.readUtf8()
            }
        }
        val up = State.uploads[fields["key"]]
        if (up == null || up.token != fields["token"] || file == null) {
            return@route jsonResponse(403, toJson(mapOf("error" to "invalid upload token")))
        }
        up.bytes = file; up.contentType = type
        jsonResponse(200, toJson(mapOf("key" to up.key, "size" to file!!.size)))
    }
    route("GET", "/files/{key}", auth = false) { call ->
        val up = State.uploads[call.path("key")]
        val bytes = up?.bytes ?: return@route jsonResponse(404, toJson(mapOf("error" to "not found")))
        MockResponse().setHeader("Content-Type", up.contentType).setBody(Buffer().write(bytes))
    }
}
