// Order actions after payment: cancel and cancel requests (apply, handle, escalate), the
// runner's start and done images, confirm start, accept (settle), fast review, tips, disputes with
// their message thread, and reviews of finished orders.
package stubs.backend

import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** A request to withdraw from an accepted order; apply_role 1 = customer, 2 = runner. */
class CancelReq(val id: Int, val orderId: Int, val applyRole: Int, val applicantId: Int, val reasonType: String, val reason: String) {
    /** 0 pending, 1 agreed, 2 rejected, 3 with customer service. */
    var status = 0
    var handleRemark = ""
    val createdMillis = System.currentTimeMillis()
}

class Dispute(val id: Int, val orderId: Int, val userId: Int, val reason: String) {
    /** 0 pending, 1 in progress, 2 closed. */
    var status = 0
    var result = ""
    val createdAt = now()
    val messages = mutableListOf<Map<String, Any?>>()
}

internal val cancelRequests = mutableListOf<CancelReq>()
internal val disputes = linkedMapOf<Int, Dispute>()

private val CANCEL_STATUS = listOf("待处理", "已同意", "已拒绝", "客服介入中")
private val CANCEL_TYPES = mapOf("self" to "个人原因", "negotiate" to "双方协商一致", "other" to "其他原因")
private val DISPUTE_STATUS = listOf("待处理", "处理中", "已结案")
/** The applicant may ask customer service in after this long without an answer. */
private const val SERVICE_AFTER_MS = 30 * 60_000L
private const val TIP_MAX = 500

private fun latestCancel(orderId: Int): CancelReq? = cancelRequests.lastOrNull { it.orderId == orderId }

private fun cancelJson(c: CancelReq, viewer: User) = mapOf(
    "id" to c.id, "order_id" to c.orderId, "status" to c.status, "status_text" to CANCEL_STATUS.getOrElse(c.status) { "" },
    "apply_role" to c.applyRole, "apply_role_text" to if (c.applyRole == 1) "发单人" else "打手",
    "reason_type" to c.reasonType, "reason_type_text" to (CANCEL_TYPES[c.reasonType] ?: c.reasonType),
    "reason" to c.reason, "handle_remark" to c.handleRemark, "images" to emptyList<String>(),
    "can_service" to (c.status == 0 && c.applicantId == viewer.id && System.currentTimeMillis() - c.createdMillis >= SERVICE_AFTER_MS),
)

/** The order when the caller is its customer and it is in one of the given states. */
private fun customerOrder(call: Call, vararg states: Int): Order {
    val o = orderOf(call.pathInt("id"), call.me)
    if (o.customerId != call.me.id) bad("仅发单人可操作")
    if (o.status !in states) bad("订单状态已变更，请刷新后重试")
    return o
}

/** The order when the caller is the runner who took it and it is in one of the given states. */
private fun runnerOrder(call: Call, vararg states: Int): Order {
    val o = orderOf(call.pathInt("id"), call.me)
    if (o.runnerId != call.me.id) bad("仅接单打手可操作")
    if (o.status !in states) bad("订单状态已变更，请刷新后重试")
    return o
}

/** Exactly two uploaded images of the caller, as the URLs the app shows. */
private fun imageUrls(call: Call): List<String> {
    val keys = (call.body["images"] as? JsonArray)?.map { (it as? JsonPrimitive)?.content.orEmpty() }.orEmpty()
    if (keys.size != 2) bad("请上传 2 张图片")
    return keys.map { k ->
        val up = State.uploads[k]
        if (up == null || up.userId != call.me.id || up.bytes == null) bad("图片未上传成功，请重新选择")
        "${Backend.origin}/files/$k"
    }
}

/** Gives the runner's frozen deposit for this order back. */
private fun Order.releaseDeposit() {
    val r = State.users[runnerId] ?: return
    val d = depositRequired.min(r.depositFrozen)
    r.depositFrozen -= d
    r.deposit += d
}

/** Pays the customer back into the wallet when the order was paid. */
private fun Order.refund(remark: String) {
    if (paidAt == null) return
    State.users[customerId]?.move(priceAmount, "order_refund", "订单退款", orderNo, remark)
}

private fun applyCancel(call: Call, role: Int): Map<String, Any?> {
    val o = if (role == 1) customerOrder(call, 8, 2, 3) else runnerOrder(call, 8, 2, 3)
    if (latestCancel(o.id)?.status?.let { it == 0 || it == 3 } == true) bad("已有撤单申请在处理中")
    val reason = call.str("reason").trim()
    if (reason.isEmpty()) bad("请填写撤单原因")
    if (reason.length > 200) bad("撤单原因不能超过 200 字")
    val type = call.str("reason_type", "self").takeIf { it in CANCEL_TYPES } ?: bad("撤单原因类型不正确")
    val c = CancelReq(State.nextId("cancel_request"), o.id, role, call.me.id, type, reason)
    cancelRequests += c
    return cancelJson(c, call.me)
}

private fun askService(call: Call, role: Int): Map<String, Any?> {
    val o = orderOf(call.pathInt("id"), call.me)
    val c = latestCancel(o.id)?.takeIf { it.applyRole == role && it.applicantId == call.me.id } ?: bad("没有可介入的撤单申请")
    if (c.status != 0) bad("撤单申请已处理")
    if (System.currentTimeMillis() - c.createdMillis < SERVICE_AFTER_MS) bad("对方 30 分钟内未处理后才可申请客服介入")
    c.status = 3
    return cancelJson(c, call.me)
}

private fun disputeJson(d: Dispute, viewer: User): Map<String, Any?> {
    val o = State.orders[d.orderId]
    return mapOf(
        "id" to d.id, "order_id" to d.orderId, "order_no" to o?.orderNo, "status" to d.status,
        "status_text" to DISPUTE_STATUS.getOrElse(d.status) { "" }, "reason" to d.reason, "result" to d.result,
        "created_at" to d.createdAt,
        "messages" to d.messages.map { it + ("is_me" to (it["sender_id"] == viewer.id)) },
    )
}

private fun reviewOf(orderId: Int, userId: Int) =
    State.reviews.lastOrNull { it.int("order_id") == orderId && it.int("user_id") == userId }

internal fun orderActionRoutes() {
    // Cancel before anyone took the order: unpaid closes, paid goes back to the wallet.
    route("POST", "orders/{id}/cancel") { call ->
        val o = orderOf(call.pathInt("id"), call.me)
        if (o.customerId != call.me.id) bad("仅发单人可取消订单")
        if (o.status !in setOf(0, 1, 9)) bad("订单已被接单，请提交撤单申请")
        o.refund("取消订单")
        o.status = if (o.paidAt != null) 7 else 5
        o.finishedAt = now()
        ok(orderJson(o, call.me))
    }

    route("GET", "orders/{id}/cancel-request") { call ->
        val o = orderOf(call.pathInt("id"), call.me)
        ok(latestCancel(o.id)?.let { cancelJson(it, call.me) })
    }
    route("POST", "orders/{id}/cancel-request") { call -> ok(applyCancel(call, 1)) }
    route("POST", "runner/orders/{id}/cancel-request") { call -> ok(applyCancel(call, 2)) }
    route("POST", "orders/{id}/cancel-request/service") { call -> ok(askService(call, 1)) }
    route("POST", "runner/orders/{id}/cancel-request/service") { call -> ok(askService(call, 2)) }
    // The other side answers; agreeing to the customer's request refunds the order, agreeing to
    // the runner's puts it back into the hall. Either way the runner's deposit is returned.
    route("POST", "orders/{id}/cancel-request/handle") { call ->
        val me = call.me
        val o = orderOf(call.pathInt("id"), me)
        val c = latestCancel(o.id)?.takeIf { it.status == 0 || it.status == 3 } ?: bad("没有待处理的撤单申请")
        if (c.applicantId == me.id) bad("不能处理自己的撤单申请")
        if (me.id != o.customerId && me.id != o.runnerId) bad("无权处理该撤单申请")
        when (call.str("action")) {
            "agree" -> {
                c.status = 1
                o.releaseDeposit()
                if (c.applyRole == 1) {
                    o.refund("撤单退款")
                    o.status = 7
                    o.finishedAt = now()
                } else {
                    o.status = 1
                    o.runnerId = 0; o.designatedId = 0; o.acceptMillis = 0; o.acceptAt = null; o.startAt = null
                    o.startImages.clear(); o.doneImages.clear()
                }
            }
            "reject" -> c.status = 2
            else -> bad("操作类型不正确")
        }
        c.handleRemark = call.str("remark").trim()
        ok(cancelJson(c, me) + ("order_status" to o.status))
    }

    route("POST", "runner/orders/{id}/start-images") { call ->
        val o = runnerOrder(call, 8)
        o.startImages = imageUrls(call).toMutableList()
        ok(orderJson(o, call.me))
    }
    route("POST", "orders/{id}/confirm-start") { call ->
        val o = customerOrder(call, 8)
        if (o.startImages.size < 2) bad("打手尚未上传首图")
        o.status = 2
        o.startAt = now()
        ok(orderJson(o, call.me))
    }
    route("POST", "runner/orders/{id}/complete") { call ->
        val o = runnerOrder(call, 2)
        o.doneImages = imageUrls(call).toMutableList()
        o.status = 3
        ok(orderJson(o, call.me))
    }
    // Accept: the runner is paid the order's payoff and gets the deposit back.
    route("POST", "orders/{id}/confirm") { call ->
        val o = customerOrder(call, 3)
        val runner = State.users[o.runnerId] ?: bad("打手不存在")
        runner.move(o.payoffAmount, "order_income", "订单收入", o.orderNo)
        o.releaseDeposit()
        o.status = 4
        o.finishedAt = now()
        ok(orderJson(o, call.me))
    }
    route("POST", "orders/{id}/fast-review") { call ->
        val o = customerOrder(call, 3)
        if (o.fastReviewStatus != 0) bad("已提交极速验收申请")
        o.fastReviewStatus = 1
        ok(orderJson(o, call.me))
    }

    route("GET", "orders/{id}/tip") { call ->
        val o = orderOf(call.pathInt("id"), call.me)
        val tip = o.data["tip"] as? BigDecimal
        ok(mapOf("can_tip" to (o.status == 4 && o.customerId == call.me.id && tip == null), "tipped" to (tip != null),
            "amount" to (tip?.m() ?: ""), "max_amount" to TIP_MAX))
    }
    route("POST", "orders/{id}/tip") { call ->
        val me = call.me
        val o = customerOrder(call, 4)
        if (o.data["tip"] != null) bad("本单已打赏")
        val amount = dec(call.str("amount")).setScale(2, RoundingMode.HALF_UP)
        if (amount.signum() <= 0) bad("请输入打赏金额")
        if (amount > BigDecimal(TIP_MAX)) bad("单笔打赏不能超过 $TIP_MAX 元")
        if (me.payPassword == null) bad("请先设置支付密码")
        if (call.str("pay_password") != me.payPassword) bad("支付密码错误")
        if (me.balance < amount) bad("余额不足，请先充值")
        val runner = State.users[o.runnerId] ?: bad("打手不存在")
        me.move(amount.negate(), "tip", "打赏打手", o.orderNo)
        runner.move(amount, "tip_income", "打赏收入", o.orderNo)
        o.data["tip"] = amount
        ok(mapOf("amount" to amount, "balance" to me.balance))
    }

    // A dispute freezes the order (status 6) until customer service closes it.
    route("POST", "orders/{id}/dispute") { call ->
        val me = call.me
        val o = orderOf(call.pathInt("id"), me)
        if (me.id != o.customerId && me.id != o.runnerId) bad("无权对该订单发起纠纷")
        if (o.status !in setOf(8, 2, 3)) bad("当前订单状态不可发起纠纷")
        val reason = call.str("reason").trim()
        if (reason.isEmpty()) bad("请填写纠纷原因")
        if (reason.length > 300) bad("纠纷原因不能超过 300 字")
        val d = Dispute(State.nextId("dispute"), o.id, me.id, reason)
        disputes[d.id] = d
        o.data["dispute_id"] = d.id
        o.status = 6
        ok(disputeJson(d, me) + ("dispute_id" to d.id))
    }
    route("GET", "disputes/{id}") { call ->
        val me = call.me
        val d = disputes[call.pathInt("id")] ?: bad("纠纷不存在")
        val o = State.orders[d.orderId]
        if (o == null || (me.id != o.customerId && me.id != o.runnerId)) bad("纠纷不存在")
        ok(disputeJson(d, me))
    }
    route("POST", "disputes/{id}/message") { call ->
        val me = call.me
        val d = disputes[call.pathInt("id")] ?: bad("纠纷不存在")
        val o = State.orders[d.orderId]
        if (o == null || (me.id != o.customerId && me.id != o.runnerId)) bad("纠纷不存在")
        if (d.status == 2) bad("纠纷已结案，不能再补充说明")
        val content = call.str("content").trim()
        if (content.isEmpty()) bad("请输入补充说明")
        if (content.length > 500) bad("补充说明不能超过 500 字")
        val m = mapOf("id" to State.nextId("dispute_message"), "sender_id" to me.id,
            "sender_type" to if (me.id == o.customerId) "发单人" else "打手", "content" to content, "created_at" to now())
        d.messages += m
        ok(m + ("is_me" to true))
    }

    // Reviews: the customer rates the runner of a finished order, once.
    route("POST", "reviews") { call ->
        val me = call.me
        val o = orderOf(call.int("order_id"), me)
        if (o.customerId != me.id) bad("仅发单人可评价")
        if (o.status != 4) bad("订单完成后才可评价")
        if (reviewOf(o.id, me.id) != null) bad("该订单已评价")
        val score = call.int("score")
        if (score !in 1..5) bad("请先选择评分")
        val content = call.str("content").trim()
        if (content.length > 200) bad("评价内容不能超过 200 字")
        val tags = call.body["tags"] ?: JsonArray(emptyList())
        val r = toJson(mapOf("id" to State.nextId("review"), "order_id" to o.id, "user_id" to me.id, "esportsman_id" to o.runnerId,
            "nickname" to me.nickname, "avatar" to me.avatar, "score" to score, "content" to content, "tags" to tags,
            "created_at" to now())) as JsonObject
        State.reviews += r
        ok(r)
    }
    route("GET", "reviews/order/{id}") { call ->
        val o = orderOf(call.pathInt("id"), call.me)
        ok(mapOf("list" to listOfNotNull(reviewOf(o.id, call.me.id))))
    }
}
