// Wallet recharge and withdrawal, memberships and benefit cards. A recharge and a membership are
// paid through a channel payment (newPayment) that stays unpaid until a test marks it paid; only
// then is the wallet credited or the membership opened. A membership paid from the wallet opens at
// once.
package stubs.backend

import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private const val DAY = 86_400_000L

/** A membership order; opened (status 1) only when its payment is marked paid. */
private class MemberOrder(val id: Int, val orderNo: String, val userId: Int, val plan: JsonObject) {
    /** 0 unpaid, 1 opened, 3 closed. */
    var status = 0
    var requestNo = ""
    val createdAt = now()
    var paidAt: String? = null
}

/** A benefit card held by a user, from a seed template. */
private class BenefitCard(val id: Int, val userId: Int, val template: JsonObject, val createdMillis: Long) {
    var remain = template.int("total")
    val expireMillis: Long get() = createdMillis + template.int("valid_days").coerceAtLeast(1) * DAY
    val usable: Boolean get() = System.currentTimeMillis() < expireMillis && (template.int("total") == 0 || remain > 0)
}

private val memberOrders = linkedMapOf<Int, MemberOrder>()
private val cards = mutableListOf<BenefitCard>()
private val withdrawals = mutableListOf<Map<String, Any?>>()
private val recharges = mutableMapOf<String, BigDecimal>()

private fun fees(k: String) = State.seed.obj("fees").obj(k)

/** Fee of a withdrawal: rate × amount, kept within fee_min … fee_max. */
private fun withdrawFee(amount: BigDecimal): BigDecimal {
    val w = fees("withdraw")
    return (amount * w.dec("rate")).max(w.dec("fee_min")).min(w.dec("fee_max")).setScale(2, RoundingMode.HALF_UP)
}

/** Fee of a recharge, paid on top of the amount: the small minimum below the threshold, the large one above. */
private fun rechargeFee(amount: BigDecimal): BigDecimal {
    val r = fees("recharge")
    val min = if (amount < r.dec("fee_min_threshold")) r.dec("fee_min_small") else r.dec("fee_min_large")
    return (amount * r.dec("rate")).max(min).min(r.dec("fee_max")).setScale(2, RoundingMode.HALF_UP)
}

private fun withdrawCutCard(u: User) = cards.firstOrNull { it.userId == u.id && it.usable && it.template.str("card_type") == "withdraw_cut" }

/** The recharge view of a channel payment, for pay/status (Wallet.kt); empty for other payments. */
fun rechargeState(p: Payment): Map<String, Any?> {
    if (p.biz != "recharge") return emptyMap()
    val amount = recharges[p.requestNo] ?: BigDecimal.ZERO
    return when (p.status) {
        1 -> mapOf("status" to "credited", "credit_tips" to "已到账 ¥${amount.m()}")
        2 -> mapOf("status" to "closed", "credit_tips" to "支付单已关闭")
        else -> mapOf("status" to "pending")
    }
}

private fun planById(id: Int): JsonObject? {
    val plans = State.seed.obj("membership_plans")
    return (plans.objs("accept") + plans.objs("publish")).firstOrNull { it.int("id") == id }
}

/** A plan as both member pages read it: type, days, and the benefits as one text. */
private fun planJson(p: JsonObject): Map<String, Any?> {
    val plans = State.seed.obj("membership_plans")
    val scene = p.str("scene")
    val benefits = (plans["benefits"] as? JsonArray)
        ?.mapNotNull { (it as? JsonPrimitive)?.content }.orEmpty().joinToString("；")
    return mapOf(
        "id" to p.int("id"), "name" to p.str("name"), "type" to scene, "price" to p.str("price"),
        "origin_price" to p.str("origin_price"), "days" to p.int("duration_days"), "duration_days" to p.int("duration_days"),
        "subtitle" to plans.obj("subtitles").str(scene), "benefits" to benefits, "benefits_text" to benefits,
    )
}

private fun membershipJson(u: User, scene: String): Map<String, Any?> {
    val until = u.memberships[scene] ?: 0L
    val active = until > System.currentTimeMillis()
    return mapOf(
        "type" to scene, "name" to if (scene == "accept") "接单会员" else "发单会员", "active" to active,
        "expire_at" to if (active) fmt(until) else "", "expire_text" to if (active) "有效期至 ${fmt(until).take(10)}" else "未开通",
        "days_left" to if (active) ((until - System.currentTimeMillis()) / DAY).toInt() else 0,
    )
}

private fun memberOrderJson(o: MemberOrder) = mapOf(
    "id" to o.id, "order_no" to o.orderNo, "plan_id" to o.plan.int("id"), "plan_name" to o.plan.str("name"),
    "type" to o.plan.str("scene"), "amount" to o.plan.str("price"), "days" to o.plan.int("duration_days"),
    "status" to o.status, "status_text" to when (o.status) { 1 -> "已开通"; 3 -> "已关闭"; else -> "待支付" },
    "request_no" to o.requestNo, "created_at" to o.createdAt, "paid_at" to o.paidAt,
)

private fun cardJson(c: BenefitCard): Map<String, Any?> {
    val t = c.template
    return mapOf(
        "id" to c.id, "name" to t.str("name"), "card_type" to t.str("card_type"), "card_value" to t.str("card_value"),
        "total" to t.int("total"), "remain" to c.remain, "status" to 1,
        "expire_at" to fmt(c.expireMillis), "created_at" to fmt(c.createdMillis),
    )
}

internal fun walletMembershipRoutes() {
    // ── recharge ──
    route("GET", "wallet/recharge-rule") {
        val r = fees("recharge")
        ok(r + mapOf("tips" to "充值服务费为充值金额的 ${(r.dec("rate") * BigDecimal(100)).stripTrailingZeros().toPlainString()}%，在充值金额之外另计，充值金额全额到账"))
    }
    route("POST", "wallet/recharge") { call ->
        val me = call.me
        val r = fees("recharge")
        val amount = dec(call.str("amount")).setScale(2, RoundingMode.HALF_UP)
        if (amount <= BigDecimal.ZERO) bad("请输入充值金额")
        if (amount < r.dec("amount_min")) bad("单次充值金额不能低于 ${r.str("amount_min")} 元")
        if (amount > r.dec("amount_max")) bad("单次充值金额不能超过 ${r.str("amount_max")} 元")
        val fee = rechargeFee(amount)
        var no = ""
        val p = newPayment(me, amount + fee, call.str("channel", "douyin"), "recharge", 0) {
            me.move(amount, "recharge", "余额充值", no)
        }
        no = p.requestNo
        recharges[no] = amount
        ok(mapOf("request_no" to no, "amount" to amount, "fee" to fee, "pay_amount" to p.amount, "channel" to p.channel,
            "pay_params" to payParams(p)))
    }

    // ── withdraw ──
    route("GET", "withdraw/rule") { call ->
        val w = fees("withdraw")
        val card = withdrawCutCard(call.me)
        ok(w + mapOf(
            "cut_available" to (card != null), "cut_value" to (card?.template?.str("card_value") ?: "0.00"),
            "douyin_maintenance" to false,
            "tips" to "提现服务费从提现金额中扣除，审核通过后按所选渠道打款",
        ))
    }
    route("GET", "withdraw/list") { call ->
        val me = call.me
        page(withdrawals.filter { it["user_id"] == me.id }.reversed().map { it - "user_id" }, call)
    }
    route("POST", "withdraw/apply") { call ->
        val me = call.me
        val w = fees("withdraw")
        val channel = call.str("channel", "douyin")
        val amount = dec(call.str("amount")).setScale(2, RoundingMode.HALF_UP)
        if (channel != "douyin" && channel != "alipay") bad("暂不支持该提现方式")
        if (me.payPassword == null) bad("请先设置支付密码")
        if (call.str("pay_password") != me.payPassword) bad("支付密码错误")
        if (amount < w.dec("amount_min")) bad("最低提现 ${w.str("amount_min")} 元")
        if (amount > w.dec("amount_max")) bad("单笔提现不能超过 ${w.str("amount_max")} 元")
        val today = now().take(10)
        val todayTotal = withdrawals.filter { it["user_id"] == me.id && it["created_at"].toString().startsWith(today) }
            .fold(BigDecimal.ZERO) { s, it -> s + dec(it["amount"]) }
        if (todayTotal + amount > w.dec("daily_max")) bad("已超出单日累计提现上限 ${w.str("daily_max")} 元")
        if (amount > me.balance) bad("提现金额超过可用余额")
        if (me.data[if (channel == "douyin") "bind_douyin_pay" else "bind_alipay"] != true) bad("请先授权绑定收款账号")
        val feeRaw = withdrawFee(amount)
        val card = withdrawCutCard(me)
        val cut = card?.template?.dec("card_value")?.min(feeRaw) ?: BigDecimal.ZERO
        if (card != null && card.template.int("total") > 0) card.remain -= 1
        val fee = feeRaw - cut
        val no = "W" + now().filter { it.isDigit() } + State.nextId("withdraw").toString().padStart(4, '0')
        me.move(amount.negate(), "withdraw", "提现", no)
        val rec = mapOf(
            "id" to State.nextId("withdraw_id"), "user_id" to me.id, "withdraw_no" to no, "amount" to amount.m(),
            "fee" to fee.m(), "fee_cut" to cut.m(), "net_amount" to (amount - fee).m(), "channel" to channel,
            "channel_text" to if (channel == "douyin") "抖音钱包" else "支付宝", "status" to 0, "status_text" to "审核中",
            "created_at" to now(),
        )
        withdrawals += rec
        ok(rec - "user_id" + mapOf("balance" to me.balance))
    }

    // ── memberships ──
    route("GET", "membership/plans", auth = false) {
        val plans = State.seed.obj("membership_plans")
        val grouped = listOf("accept", "publish").associateWith { s -> plans.objs(s).map { planJson(it) } }
        ok(mapOf("list" to grouped.values.flatten(), "grouped" to grouped))
    }
    route("GET", "me/memberships") { call ->
        val me = call.me
        ok(listOf("accept", "publish").associateWith { membershipJson(me, it) })
    }
    route("GET", "me/membership-orders") { call ->
        val me = call.me
        page(memberOrders.values.filter { it.userId == me.id }.reversed().map { memberOrderJson(it) }, call)
    }
    route("POST", "membership/subscribe") { call ->
        val me = call.me
        val plan = planById(call.int("plan_id")) ?: bad("套餐不存在或已下架")
        val channel = call.str("channel", "douyin")
        val price = dec(plan.str("price"))
        if (channel == "wallet" && me.balance < price) bad("余额不足，请充值或选择其他支付方式")
        val order = MemberOrder(State.nextId("member_order"), "M" + now().filter { it.isDigit() } + State.nextId("member_no"), me.id, plan)
        val onPaid = {
            order.status = 1
            order.paidAt = now()
            val scene = plan.str("scene")
            val from = maxOf(System.currentTimeMillis(), me.memberships[scene] ?: 0L)
            me.memberships[scene] = from + plan.int("duration_days") * DAY
            for (t in State.seed.objs("benefit_card_templates").filter { it.str("grant") == "member" }) {
                cards += BenefitCard(State.nextId("benefit_card"), me.id, t, System.currentTimeMillis())
            }
        }
        // Paying from the wallet takes the price at once and opens the membership as a confirmed payment does.
        val p = if (channel == "wallet") {
            val no = "PAY" + now().filter { it.isDigit() } + State.nextId("payment").toString().padStart(4, '0')
            me.move(price.negate(), "membership", "开通会员", order.orderNo)
            Payment(no, me.id, price, channel, "membership", order.id, onPaid).also { State.payments[no] = it; it.pay() }
        } else newPayment(me, price, channel, "membership", order.id, onPaid)
        order.requestNo = p.requestNo
        memberOrders[order.id] = order
        ok(memberOrderJson(order) + mapOf("order_id" to order.id, "pay_params" to payParams(p)) +
            mapOf("message" to "会员订单已创建，待支付").takeIf { order.status == 0 }.orEmpty())
    }

    // ── benefit cards ──
    route("GET", "me/benefit-cards") { call ->
        val me = call.me
        page(cards.filter { it.userId == me.id }.reversed().map { cardJson(it) }, call)
    }
}

object WalletMembership {
    /** Test-only: marks the user's Douyin or Alipay payout account bound, as the bind callback would. */
    fun bindPayout(userPhoneOrId: Any, channel: String): Unit = synchronized(State) {
        val u = (userPhoneOrId as? Int)?.let { State.users[it] } ?: State.userByPhone(userPhoneOrId.toString(), create = true)!!
        u.data[if (channel == "douyin") "bind_douyin_pay" else "bind_alipay"] = true
    }

    /** Test-only: the request_no of the user's latest payment of a kind (recharge, membership, order), or null. */
    fun lastPayNo(userPhoneOrId: Any, biz: String): String? = synchronized(State) {
        val u = (userPhoneOrId as? Int)?.let { State.users[it] } ?: State.userByPhone(userPhoneOrId.toString()) ?: return null
        State.payments.values.lastOrNull { it.userId == u.id && it.biz == biz }?.requestNo
    }
}
