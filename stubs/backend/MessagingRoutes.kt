// IM, notifications and customer service: the IM end (a WebSocket at im/ws that relays each
// message to the members of its conversation, numbers them per conversation and can kick a user
// off), conversations opened for an order (its customer, runner and designated runner), a club
// (owner and members) or two users; the conversation list with last message and unread count;
// members, kick and leave; the user's groups for the message tab; notifications (messages/*) by
// category with read marks; the human service session; and the smart service (ai/status, ai/chat:
// answers from the seed's ai_faq, none when nothing matches so the app hands over to a human).
// Test-only hooks: Backend.imOrderGroup, imSend, imMessages, imOnline, imKick, sendNotice, serviceReply.
package stubs.backend

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

private class Conv(val convNo: String, val type: String, val bizId: Int) {
    var title = ""
    var ownerId = 0
    val members = linkedSetOf<Int>()
    /** Kicked or left: not added back when the order / club is looked at again. */
    val gone = mutableSetOf<Int>()
    val messages = mutableListOf<JsonObject>()
    var seq = 0
    val readSeq = mutableMapOf<Int, Int>()
    var touched = State.nextId("im_touch")
}

private class Notice(val id: Int, val userId: Int, val category: String, val title: String, val content: String,
                     val link: String, val orderId: Int) {
    var read = false
    val createdAt = now()
}

private class SvcSession(val id: Int, val userId: Int) {
    val messages = mutableListOf<JsonObject>()
    var readId = 0
}

private val convs = linkedMapOf<String, Conv>()
private val sockets = mutableMapOf<Int, MutableList<WebSocket>>()
private val notices = mutableListOf<Notice>()
private val sessions = linkedMapOf<Int, SvcSession>()
private val CATEGORIES = listOf("system", "pay", "wallet", "income", "order", "audit")

// ── conversations ──

private fun orderConv(o: Order): Conv {
    val c = convs.getOrPut("order-${o.id}") {
        Conv("order-${o.id}", "order", o.id).also { it.ownerId = o.customerId; it.title = "订单群 ${o.orderNo}" }
    }
    listOf(o.customerId, o.runnerId, o.designatedId).filter { it > 0 && it !in c.gone }.forEach { c.members += it }
    return c
}

private fun clubConv(club: JsonObject): Conv {
    val id = club.int("id")
    val c = convs.getOrPut("club-$id") { Conv("club-$id", "club", id) }
    c.ownerId = club.int("owner_id"); c.title = club.str("name")
    (listOf(c.ownerId) + club.ints("member_ids")).filter { it > 0 && it !in c.gone }.forEach { c.members += it }
    return c
}

private fun dmConv(a: Int, b: Int): Conv {
    val no = "dm-${minOf(a, b)}-${maxOf(a, b)}"
    return convs.getOrPut(no) { Conv(no, "dm", 0).also { it.members += a; it.members += b } }
}

/** The conversations a user is in: accepted orders and clubs join them without opening. */
private fun convsOf(u: User): List<Conv> {
    State.orders.values.filter { it.runnerId > 0 && (u.id == it.customerId || u.id == it.runnerId) }.forEach { orderConv(it) }
    clubList().filter { it.int("owner_id") == u.id || u.id in it.ints("member_ids") }.forEach { clubConv(it) }
    return convs.values.filter { u.id in it.members }.sortedByDescending { it.touched }
}

private fun convOf(call: Call): Conv {
    val c = convs[call.str("conv_no")]
    if (c == null || call.me.id !in c.members) bad("你不在该会话中")
    return c
}

private fun titleFor(c: Conv, viewer: User): String =
    if (c.type == "dm") c.members.firstOrNull { it != viewer.id }?.let { State.users[it]?.nickname } ?: "私聊" else c.title

private fun unreadOf(c: Conv, uid: Int): Int =
    c.messages.count { it.int("seq") > (c.readSeq[uid] ?: 0) && it.int("sender_id") != uid }

private fun brief(m: JsonObject): String = when (m.str("msg_type")) {
    "image" -> "[图片]"
    "voice" -> "[语音]"
    else -> m.str("content")
}

private fun convJson(c: Conv, u: User): Map<String, Any?> {
    val last = c.messages.lastOrNull()
    return mapOf(
        "conv_no" to c.convNo, "type" to c.type, "biz_id" to c.bizId, "title" to titleFor(c, u), "avatar" to "",
        "last_brief" to (last?.let { brief(it) } ?: ""), "last_seq" to c.seq, "last_read_seq" to (c.readSeq[u.id] ?: 0),
        "unread" to unreadOf(c, u.id), "last_msg_at" to (last?.str("created_at") ?: ""),
        "member_count" to c.members.size, "pinned" to false, "mute" to false,
    )
}

/** Numbers and stores a message from [u] and hands it to every member's sockets. */
private fun post(u: User, c: Conv, clientId: String, type: String, content: String, imageKey: String,
                 voiceKey: String, voiceSeconds: Int, from: WebSocket?): JsonObject {
    if (u.id !in c.members) bad("你不在该会话中")
    val (text, url) = when (type) {
        "text" -> content.trim().ifEmpty { bad("消息不能为空") }.also { if (it.length > 2000) bad("消息太长") } to ""
        "image", "voice" -> {
            val key = if (type == "image") imageKey else voiceKey
            val up = State.uploads[key]?.takeIf { it.userId == u.id && it.bytes != null } ?: bad("文件不存在，请重新上传")
            (if (type == "image") "[图片]" else "[语音]") to "${Backend.origin}/files/${up.key}"
        }
        else -> bad("不支持的消息类型")
    }
    if (type == "voice" && voiceSeconds !in 1..60) bad("语音时长应为 1-60 秒")
    c.seq += 1
    c.touched = State.nextId("im_touch")
    c.readSeq[u.id] = c.seq
    val m = toJson(mapOf(
        "client_msg_id" to clientId.ifBlank { newToken() }, "conv_no" to c.convNo, "seq" to c.seq,
        "sender_id" to u.id, "sender_name" to u.nickname, "msg_type" to type, "content" to text, "created_at" to now(),
        "image_key" to if (type == "image") imageKey else "", "image_url" to if (type == "image") url else "",
        "voice_key" to if (type == "voice") voiceKey else "", "voice_url" to if (type == "voice") url else "",
        "voice_seconds" to if (type == "voice") voiceSeconds else 0,
    )) as JsonObject
    c.messages += m
    for (uid in c.members) for (ws in sockets[uid].orEmpty().toList()) {
        ws.send(toJson(mapOf("type" to if (ws === from) "ack" else "msg", "message" to m)).toString())
    }
    return m
}

/** One user's socket: frames "send" and "read" in, "hello", "ack", "msg", "error" and "kick" out. */
private class ImSocket(val uid: Int) : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        synchronized(State) {
            sockets.getOrPut(uid) { mutableListOf() } += webSocket
            webSocket.send(toJson(mapOf("type" to "hello", "uid" to uid)).toString())
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        synchronized(State) {
            val f = runCatching { Json.parseToJsonElement(text) as? JsonObject }.getOrNull() ?: return
            val u = State.users[uid] ?: return
            when (f.str("type")) {
                "send" -> try {
                    val c = convs[f.str("conv_no")] ?: bad("你不在该会话中")
                    post(u, c, f.str("client_msg_id"), f.str("msg_type").ifBlank { "text" }, f.str("content"),
                        f.str("image_key"), f.str("voice_key"), f.int("voice_seconds"), webSocket)
                } catch (e: Failure) {
                    webSocket.send(toJson(mapOf("type" to "error", "client_msg_id" to f.str("client_msg_id"),
                        "message" to e.message)).toString())
                }
                "read" -> convs[f.str("conv_no")]?.takeIf { uid in it.members }?.let { c ->
                    c.readSeq[uid] = maxOf(c.readSeq[uid] ?: 0, f.int("seq").coerceAtMost(c.seq))
                }
            }
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(1000, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        synchronized(State) { sockets[uid]?.remove(webSocket) }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        synchronized(State) { sockets[uid]?.remove(webSocket) }
    }
}

// ── test-only hooks ──

/** The order's group (opened if need be, with its customer and runner); returns its conv_no. */
fun Backend.imOrderGroup(orderId: Int): String = synchronized(State) {
    orderConv(State.orders[orderId] ?: error("no order $orderId")).convNo
}

/** Sends a text message as [userId] into [convNo], as that user's app would; returns its seq. */
fun Backend.imSend(userId: Int, convNo: String, text: String): Int = synchronized(State) {
    val u = State.users[userId] ?: error("no user $userId")
    post(u, convs[convNo] ?: error("no conversation $convNo"), "", "text", text, "", "", 0, null).int("seq")
}

/** The contents of a conversation's messages, in their order. */
fun Backend.imMessages(convNo: String): List<String> = synchronized(State) { convs[convNo]?.messages.orEmpty().map { it.str("content") } }

/** Whether the user has an IM socket open. */
fun Backend.imOnline(userId: Int): Boolean = synchronized(State) { sockets[userId].orEmpty().isNotEmpty() }

/** Kicks the user off (as a login elsewhere would): their sockets get "kick" and close, their tokens end. */
fun Backend.imKick(userId: Int, message: String = "你的账号已在其他设备登录，请重新登录"): Int = synchronized(State) {
    val list = sockets.remove(userId).orEmpty()
    for (ws in list) {
        ws.send(toJson(mapOf("type" to "kick", "message" to message)).toString())
        ws.close(4001, "kicked")
    }
    State.tokens.entries.removeIf { it.value == userId }
    list.size
}

/** A notification to the user (category system / pay / wallet / income / order / audit); returns its id. */
fun Backend.sendNotice(userId: Int, category: String, title: String, content: String, link: String = "", orderId: Int = 0): Int =
    synchronized(State) {
        Notice(State.nextId("notice"), userId, category, title, content, link, orderId).also { notices += it }.id
    }

/** A reply from the service staff in the user's service session. */
fun Backend.serviceReply(userId: Int, text: String): Unit = synchronized(State) {
    val s = sessions.getOrPut(userId) { SvcSession(State.nextId("svc_session"), userId) }
    s.messages += toJson(mapOf("id" to State.nextId("svc_msg"), "sender_id" to 0, "sender_name" to "客服",
        "msg_type" to "text", "content" to text, "created_at" to now())) as JsonObject
}

// ── routes ──

internal fun messagingRoutes() {
    route("GET", "im/ws") { call -> MockResponse().withWebSocketUpgrade(ImSocket(call.me.id)) }

    route("GET", "im/conversations") { call -> val me = call.me; ok(mapOf("list" to convsOf(me).map { convJson(it, me) })) }
    route("POST", "im/open") { call ->
        val me = call.me
        val id = call.int("biz_id")
        val c = when (call.str("type")) {
            "order" -> {
                val o = State.orders[id]
                if (o == null || me.id !in listOf(o.customerId, o.runnerId, o.designatedId)) bad("订单不存在")
                orderConv(o)
            }
            "club" -> {
                val club = clubList().firstOrNull { it.int("id") == id } ?: bad("俱乐部不存在")
                if (club.int("owner_id") != me.id && me.id !in club.ints("member_ids")) bad("加入俱乐部后才能进入群聊")
                clubConv(club)
            }
            "dm" -> {
                if (State.users[id] == null) bad("用户不存在")
                if (id == me.id) bad("不能和自己聊天")
                dmConv(me.id, id)
            }
            else -> bad("不支持的会话类型")
        }
        if (me.id !in c.members) bad("你已不在该群聊中")
        ok(mapOf("conv_no" to c.convNo, "type" to c.type, "title" to titleFor(c, me)))
    }
    route("GET", "im/messages") { call ->
        val c = convOf(call)
        val before = call.int("before_seq")
        val limit = call.int("limit", 30).coerceIn(1, 100)
        val older = c.messages.filter { before <= 0 || it.int("seq") < before }
        ok(mapOf("list" to older.takeLast(limit), "has_more" to (older.size > limit)))
    }
    route("GET", "im/members") { call ->
        val c = convOf(call)
        val me = call.me
        ok(mapOf(
            "list" to c.members.mapNotNull { State.users[it] }.map { u ->
                mapOf("user_id" to u.id, "nickname" to u.nickname, "avatar" to u.avatar, "role" to if (u.id == c.ownerId) "owner" else "member")
            },
            "can_manage" to (me.id == c.ownerId), "is_owner" to (me.id == c.ownerId),
        ))
    }
    route("POST", "im/kick") { call ->
        val c = convOf(call)
        val target = call.int("user_id")
        if (call.me.id != c.ownerId) bad("只有群主可以移除成员")
        if (target == call.me.id) bad("不能移除自己")
        if (target !in c.members) bad("该用户不在群里")
        c.members -= target; c.gone += target
        ok(mapOf("member_count" to c.members.size))
    }
    route("POST", "im/leave") { call ->
        val c = convOf(call)
        if (call.me.id == c.ownerId) bad("群主不能退出群聊")
        c.members -= call.me.id; c.gone += call.me.id
        ok()
    }

    // The message tab's groups: order and club conversations, then club DM threads, in MsgGroup's shape.
    route("GET", "groups") { call ->
        val me = call.me
        ok(mapOf("list" to convsOf(me).filter { it.type != "dm" }.map { c ->
            val last = c.messages.lastOrNull()
            mapOf(
                "id" to c.bizId, "name" to c.title, "last" to (last?.let { brief(it) } ?: ""), "time" to (last?.str("created_at") ?: ""),
                "unread" to unreadOf(c, me.id), "type" to c.type, "club_id" to if (c.type == "club") c.bizId else 0, "runner_id" to 0,
                "at_me" to c.messages.any { it.int("seq") > (c.readSeq[me.id] ?: 0) && it.str("content").contains("@${me.nickname}") },
            )
        } + clubDmGroups(me)))
    }

    route("GET", "messages") { call ->
        val me = call.me
        page(notices.filter { it.userId == me.id }.sortedByDescending { it.id }.map { n ->
            mapOf("id" to n.id, "category" to n.category, "title" to n.title, "content" to n.content, "created_at" to n.createdAt,
                "is_read" to n.read, "order_id" to n.orderId, "link" to n.link)
        }, call)
    }
    route("GET", "messages/unread-count") { call ->
        val mine = notices.filter { it.userId == call.me.id && !it.read }
        ok(mapOf("total" to mine.size) + CATEGORIES.associateWith { c -> mine.count { it.category == c } })
    }
    route("POST", "messages/{id}/read") { call ->
        val n = notices.firstOrNull { it.id == call.pathInt("id") && it.userId == call.me.id } ?: bad("通知不存在")
        n.read = true
        ok(mapOf("id" to n.id, "is_read" to true))
    }

    route("POST", "service/sessions") { call ->
        val s = sessions.getOrPut(call.me.id) { SvcSession(State.nextId("svc_session"), call.me.id) }
        ok(mapOf("id" to s.id, "session_id" to s.id))
    }
    fun session(call: Call): SvcSession = sessions[call.me.id]?.takeIf { it.id == call.pathInt("id") } ?: bad("会话不存在")
    fun svcJson(m: JsonObject, me: User) = m + mapOf("is_me" to (m.int("sender_id") == me.id))
    route("GET", "service/sessions/{id}/messages") { call ->
        val s = session(call)
        // Page 1 is the newest page_size messages, each page oldest first.
        val p = call.int("page", 1).coerceAtLeast(1)
        val size = call.int("page_size", 50).coerceIn(1, 200)
        val end = (s.messages.size - (p - 1) * size).coerceAtLeast(0)
        val items = s.messages.subList((end - size).coerceAtLeast(0), end).map { svcJson(it, call.me) }
        ok(mapOf("list" to items, "total" to s.messages.size, "page" to p, "page_size" to size,
            "senders" to mapOf(call.me.id.toString() to mapOf("nickname" to call.me.nickname))))
    }
    route("POST", "service/sessions/{id}/messages") { call ->
        val s = session(call)
        val me = call.me
        val type = call.str("msg_type", "text")
        val content = call.str("content").trim()
        if (content.isEmpty()) bad("消息不能为空")
        when (type) {
            "text", "image" -> {}
            "order" -> {
                val o = runCatching { Json.parseToJsonElement(content) as? JsonObject }.getOrNull() ?: bad("订单信息有误")
                orderOf((o["order_id"] as? JsonPrimitive)?.contentOrNull?.toIntOrNull() ?: 0, me)
            }
            else -> bad("不支持的消息类型")
        }
        val m = toJson(mapOf("id" to State.nextId("svc_msg"), "sender_id" to me.id, "sender_name" to me.nickname,
            "msg_type" to type, "content" to content, "created_at" to now())) as JsonObject
        s.messages += m
        ok(mapOf("message" to svcJson(m, me)))
    }
    route("POST", "service/sessions/{id}/read") { call ->
        val s = session(call)
        s.readId = s.messages.maxOfOrNull { it.int("id") } ?: 0
        ok()
    }
    route("GET", "service/unread-count") { call ->
        val s = sessions[call.me.id]
        ok(mapOf("count" to (s?.messages?.count { it.int("sender_id") == 0 && it.int("id") > s.readId } ?: 0)))
    }

    route("GET", "ai/status", auth = false) { call ->
        val cfg = State.seed.obj("ai_service")
        val member = call.user?.isMember == true
        ok(mapOf(
            "enabled" to cfg.bool("enabled"), "is_member" to member,
            "ready" to (member && cfg.str("web_app_id").isNotBlank()),
            "web_app_id" to if (member) cfg.str("web_app_id") else "", "open_id" to if (member) "u${call.user!!.id}" else "",
            "robot_name" to cfg.str("robot_name"), "sdk_url" to "",
        ))
    }
    route("POST", "ai/chat", auth = false) { call ->
        val q = call.str("query").trim()
        if (q.isEmpty()) bad("请输入问题")
        if (!State.seed.obj("ai_service").bool("enabled")) bad("智能客服暂未开放")
        // The entry with the most keywords found in the question; none found → no answer (hand over).
        val best = State.list("ai_faq").map { f -> f to f.strs("keywords").count { q.contains(it, ignoreCase = true) } }
            .filter { it.second > 0 }.maxByOrNull { it.second }?.first
        ok(mapOf("answer" to (best?.str("answer") ?: ""), "handover" to (best == null)))
    }
}

private fun JsonObject.strs(k: String): List<String> =
    (this[k] as? kotlinx.serialization.json.JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList()
