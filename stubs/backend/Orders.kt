// Orders: pricing rule and estimates, create, list and detail, the order hall (orders the
// customers published that nobody has taken), and a runner taking an order from it.
package stubs.backend

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToInt
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.mockwebserver.MockResponse

private val STATUS_TEXT = listOf("待支付", "待接单", "进行中", "待验收", "订单结束", "已取消", "纠纷中", "已退款", "待上号", "待打手确认")
private val PHONE = Regex("^1[3-9]\\d{9}$")

fun statusText(s: Int) = STATUS_TEXT.getOrElse(s) { "未知" }

fun serviceTypeName(o: Order): String =
    State.list("service_types").firstOrNull { it.int("id") == o.serviceTypeId }?.str("name")
        ?: when (o.serviceType) { 1 -> "排位"; 2 -> "陪玩"; 3 -> "代肝"; else -> "其他" }

/** The order as the app's OrderItem / BoardOrder / BoardOrderDetail read it; contacts only for its two sides. */
fun orderJson(o: Order, viewer: User?): Map<String, Any?> {
    val game = State.game(o.gameId)
    val server = State.list("servers").firstOrNull { it.int("id") == o.serverId }
    val customer = State.users[o.customerId]
    val unit = State.list("service_types").firstOrNull { it.int("id") == o.serviceTypeId }
    val party = viewer != null && (viewer.id == o.customerId || viewer.id == o.runnerId)
    val remain = if (o.acceptMillis > 0 && o.status in setOf(2, 3, 8)) {
        ((o.acceptMillis + o.deadlineHours * 3_600_000L - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
    } else null
    return mapOf(
        "id" to o.id, "order_no" to o.orderNo, "status" to o.status, "status_text" to statusText(o.status),
        "requirement" to o.requirement, "service_type" to o.serviceType, "service_type_id" to o.serviceTypeId,
        "price_amount" to o.priceAmount, "service_fee" to o.serviceFee, "payoff_amount" to o.payoffAmount,
        "deposit_required" to o.depositRequired, "deadline_hours" to o.deadlineHours, "remain_seconds" to remain,
        "game_account" to o.gameAccount, "login_method" to o.loginMethod,
        "login_method_text" to when (o.loginMethod) { "scan" -> "扫码上号"; "password" -> "密码上号"; else -> o.loginMethod },
        "customer_id" to o.customerId, "esportsman_id" to o.runnerId, "designated_esportsman_id" to o.designatedId,
        "fast_review_status" to o.fastReviewStatus, "dispute_id" to o.data["dispute_id"], "created_at" to o.createdAt, "paid_at" to o.paidAt,
        "accept_at" to o.acceptAt, "start_at" to o.startAt, "finished_at" to o.finishedAt,
        "start_images" to o.startImages, "done_images" to o.doneImages,
        "game" to game?.let { gameJson(it) },
        "server" to server?.let { mapOf("id" to it.int("id"), "server_name" to it.str("server_name"), "region" to it.str("region")) },
        "customer" to customer?.let { c ->
            mapOf("id" to c.id, "nickname" to c.nickname, "avatar" to c.avatar,
                "order_count" to State.orders.values.count { it.customerId == c.id },
                "done_count" to State.orders.values.count { it.customerId == c.id && it.status == 4 })
        },
        "contact_phone" to if (party) o.contactPhone else "", "contact_qq" to if (party) o.contactQq else "",
        "contact_wechat" to if (party) o.contactWechat else "",
        "order_type" to serviceTypeName(o), "game_count" to o.qty.toInt(),
        "extra" to o.extra + mapOf("service_type_name" to serviceTypeName(o), "service_price" to o.servicePrice,
            "guarantee_fee" to o.guaranteeFee, "live_fee" to o.liveFee, "coupon_cut" to o.couponCut,
            "role_name" to o.gameAccount,
            "game_partition" to server?.let { "${it.str("server_name")} · ${it.str("region")}" },
            "count_label" to unit?.takeIf { o.qty > 0 }?.let { "${BigDecimal(o.qty).stripTrailingZeros().toPlainString()} ${it.str("unit_label")}" }),
    )
}

/** Paid: into the hall, or to the designated runner for confirmation. */
fun Order.markPaid() {
    if (status != 0) return
    status = if (designatedId > 0) 9 else 1
    paidAt = now()
}

fun orderOf(id: Int, viewer: User): Order {
    val o = State.orders[id]
    if (o == null || (viewer.id != o.customerId && viewer.id != o.runnerId && viewer.id != o.designatedId)) bad("订单不存在")
    return o
}

/** An order the runner may take: in the hall, or paid and designated to them. */
fun openOrder(id: Int, runner: User): Order = State.orders[id]?.takeIf { o ->
    (o.status == 1 && o.runnerId == 0 && o.designatedId == 0) || (o.status == 9 && o.designatedId == runner.id)
} ?: bad("订单已被接走或已关闭")

internal fun orderFee(price: BigDecimal, designated: Boolean): BigDecimal {
    val fees = State.seed.obj("fees")
    val tier = fees.objs("order_tiers").firstOrNull { t ->
        price >= t.dec("min") && (t.str("max").isBlank() || price < t.dec("max"))
    } ?: return BigDecimal.ZERO
    var fee = (price * tier.dec(if (designated) "designated" else "normal")).setScale(2, RoundingMode.HALF_UP)
    fees.obj("high_value").objs("tiers").firstOrNull { t ->
        price >= t.dec("min") && (t.str("max").isBlank() || price < t.dec("max"))
    }?.let { fee = fee.min(it.dec("cap")) }
    return fee
}

internal fun orderRoutes() {
    route("GET", "orders/pricing-rule", auth = false) {
        val p = State.seed.obj("pricing")
        ok(mapOf("min_price" to p.str("min_price"), "max_price" to p.str("max_price"),
            "live_surcharge_rate" to p.str("live_surcharge_rate"), "companion" to p.obj("companion")))
    }
    route("GET", "orders/estimate", auth = false) { call ->
        val gameId = gameOr404(call.int("game_id")).int("id")
        val types = serviceTypesOf(gameId)
        if (call.opt("service_type_id") != null) {
            // By service type: rank names for rank pricing, else a quantity.
            val st = types.firstOrNull { it.int("id") == call.int("service_type_id") } ?: bad("该游戏暂无此服务")
            val units = unitsOf(st, call.opt("rank_from"), call.opt("rank_to"), call.num("qty"))
            if (units <= 0) return@route ok(mapOf("has_data" to false, "price" to "", "floor_price" to "", "ceil_price" to ""))
            val (price, floor, ceil) = quote(st, units)
            val hours = if (st.str("pricing_mode") == "hour") units.toInt() else maxOf(2, (units * 0.8).roundToInt()).coerceAtMost(720)
            return@route ok(mapOf("has_data" to true, "price" to price, "floor_price" to floor, "ceil_price" to ceil,
                "unit_price" to st.str("unit_price"), "hours" to hours))
        }
        // By the segmented type: 1 rank steps, 2 companion hours; others have no reference price.
        val pricing = State.seed.obj("pricing")
        val smart = pricing.bool("smart_pricing_enabled") && (call.user?.pref("smart_pricing") ?: 1) == 1
        val base = mapOf("smart_pricing_enabled" to smart, "companion" to pricing.obj("companion"))
        val (units, mode) = when (call.int("service_type")) {
            1 -> (call.int("rank_to") - call.int("rank_from")).toDouble() to "rank"
            2 -> call.int("hours", 1).coerceAtLeast(1).toDouble() to "hour"
            else -> 0.0 to ""
        }
        val st = types.firstOrNull { it.str("pricing_mode") == mode }
        if (!smart || st == null || units <= 0) return@route ok(base + ("has_data" to false))
        val hours = if (mode == "hour") units.toInt() else maxOf(2, (units * 0.8).roundToInt())
        ok(base + mapOf("has_data" to true, "price" to quote(st, units).first, "hours" to hours))
    }

    route("POST", "orders") { call ->
        val me = call.me
        val game = gameOr404(call.int("game_id"))
        val gameId = game.int("id")
        val serverId = call.int("server_id")
        if (serversOf(gameId).none { it.int("id") == serverId }) bad("请选择游戏大区")
        val pricing = State.seed.obj("pricing")
        val price = dec(call.str("price_amount"))
        if (price.signum() <= 0) bad("请输入有效服务费用")
        if (price < pricing.dec("min_price")) bad("服务费用最低 ${pricing.dec("min_price").m()} 元")
        if (price > pricing.dec("max_price")) bad("服务费用超出上限")
        val stId = call.int("service_type_id")
        if (stId > 0 && serviceTypesOf(gameId).none { it.int("id") == stId }) bad("该游戏暂无此服务")
        val hours = call.int("deadline_hours")
        if (hours !in 1..720) bad("服务时间需在 1-720 小时之间")
        if (call.str("game_account").isBlank()) bad("请填写游戏角色名")
        val phone = call.str("contact_phone").trim()
        if (phone.isEmpty() && call.str("contact_qq").isBlank() && call.str("contact_wechat").isBlank()) bad("请填写号主联系方式")
        if (phone.isNotEmpty() && !PHONE.matches(phone)) bad("手机号格式不正确")
        val extra = call.obj("extra")
        val designated = if (extra.bool("designated_man")) extra.int("designated_esportsman_id") else 0
        if (designated > 0) {
            if (State.users[designated]?.isRunner != true) bad("指定的打手不存在")
            if (designated == me.id) bad("不能指定自己接单")
        }
        val guarantee = dec(call.str("guarantee_fee")).max(BigDecimal.ZERO)
        val live = (extra["value_added"] as? JsonArray)?.any { (it as? JsonPrimitive)?.content == "live" } == true
        val liveFee = if (live) (price * pricing.dec("live_surcharge_rate")).setScale(2, RoundingMode.HALF_UP) else BigDecimal.ZERO
        val total = price + guarantee
        var cut = BigDecimal.ZERO
        val coupon = call.int("user_coupon_id").takeIf { it > 0 }?.let { cid ->
            val c = me.coupons.firstOrNull { it.id == cid && it.status == 0 } ?: bad("优惠券不可用")
            if (c.template.str("scope") != "order") bad("优惠券不可用于订单")
            if (total < c.template.dec("min_amount")) bad("未满足优惠券使用门槛")
            val v = c.template.dec("value")
            cut = if (v >= total) (total - BigDecimal("0.01")).max(BigDecimal.ZERO) else v
            c
        }
        val id = State.nextId("order")
        val o = Order(id, "LY" + now().take(10).replace("-", "") + id.toString().padStart(6, '0'), me.id)
        o.gameId = gameId; o.serverId = serverId
        o.serviceType = call.int("service_type"); o.serviceTypeId = stId; o.qty = call.num("qty") ?: 0.0
        o.requirement = call.str("requirement").trim()
        o.servicePrice = price; o.guaranteeFee = guarantee; o.liveFee = liveFee; o.couponCut = cut
        o.priceAmount = total + liveFee - cut
        o.serviceFee = orderFee(price, designated > 0)
        o.payoffAmount = price - o.serviceFee
        o.depositRequired = BigDecimal(extra.int("safety_deposit").coerceAtLeast(0) + extra.int("efficiency_deposit").coerceAtLeast(0))
        o.deadlineHours = hours
        o.gameAccount = call.str("game_account").trim(); o.loginMethod = call.str("login_method", "scan")
        o.contactPhone = phone; o.contactQq = call.str("contact_qq").trim(); o.contactWechat = call.str("contact_wechat").trim()
        o.extra = extra; o.designatedId = designated
        State.orders[id] = o
        coupon?.usedOrderId = id
        ok(orderJson(o, me) + ("order_id" to id))
    }

    route("GET", "orders") { call ->
        val me = call.me
        val role = call.int("role")
        val status = call.int("status", -1)
        val list = State.orders.values.filter { o ->
            when (role) { 1 -> o.customerId == me.id; 2 -> o.runnerId == me.id; else -> o.customerId == me.id || o.runnerId == me.id }
        }.filter { status < 0 || it.status == status }.sortedByDescending { it.id }
        page(list.map { orderJson(it, me) }, call)
    }
    route("GET", "orders/{id}") { call -> ok(orderJson(orderOf(call.pathInt("id"), call.me), call.me)) }

    route("POST", "orders/board", auth = false) { call ->
        val me = call.user
        val gameId = call.int("game_id")
        val type = call.int("service_type")
        val list = State.orders.values.filter { o ->
            o.status == 1 && o.runnerId == 0 && o.designatedId == 0 && o.customerId != me?.id &&
                (gameId <= 0 || o.gameId == gameId) && (type <= 0 || o.serviceType == type)
        }.sortedByDescending { it.id }
        page(list.map { orderJson(it, me) }, call)
    }
    route("GET", "runner/board/{id}") { call -> ok(orderJson(openOrder(call.pathInt("id"), call.me), call.me)) }
    val accept: (Call) -> MockResponse = { call ->
        val me = call.me
        if (!me.isRunner) bad("请先入驻成为打手")
        if (me.runner.int("audit_status") != 1) bad("打手资料审核中，暂不能接单")
        val o = openOrder(call.pathInt("id"), me)
        if (o.customerId == me.id) bad("不能接自己发布的订单")
        if (me.deposit < o.depositRequired) bad("接单押金不足，请先缴纳保证金（需 ¥${o.depositRequired.m()}）")
        me.deposit -= o.depositRequired
        me.depositFrozen += o.depositRequired
        o.runnerId = me.id
        o.status = 8
        o.acceptMillis = System.currentTimeMillis()
        o.acceptAt = now()
        ok(orderJson(o, me))
    }
    route("POST", "runner/orders/{id}/accept", handler = accept)
    route("POST", "runner/orders/{id}/confirm-designated", handler = accept)

    route("GET", "search/orders", auth = false) { call ->
        val me = call.user
        val kw = call.str("keyword").trim()
        val list = State.orders.values.filter { o ->
            (o.status == 1 && o.runnerId == 0 && o.designatedId == 0) || (me != null && (o.customerId == me.id || o.runnerId == me.id))
        }.filter { o ->
            kw.isEmpty() || listOf(o.orderNo, o.requirement, State.game(o.gameId)?.str("name") ?: "", serviceTypeName(o))
                .any { it.contains(kw, ignoreCase = true) }
        }.sortedByDescending { it.id }
        page(list.map { orderJson(it, me) + ("game_name" to (State.game(it.gameId)?.str("name") ?: "")) }, call)
    }
}
