/*
 * Keeps one OkHttp WebSocket to the IM endpoint in step with the stored login token, and exposes
 * connection, conversation and message state as Compose state. start launches a watcher on the IO
 * scope that posts each token and uid change to the main looper, where connect replaces the
 * socket. Socket callbacks that touch state are also posted there, and they are ignored unless
 * they come from the current socket. Outgoing messages are added locally as pending under a random
 * client id; a later ack, error frame or dropped connection resolves them through the top-level
 * merge and mark helpers, which also fold incoming frames into the open conversation and the
 * conversation list.
 */
package com.jalralio.esports.core.im

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.luyiStore
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * 即时通讯长连接：登录态下连 `{baseUrl}im/ws`（Bearer token），收发会话消息。
 *
 * 帧（JSON 文本）：发 send / read；收 hello / ack / msg / error / kick。
 * 被踢下线时 [kicked] 置为提示文字（界面观察），不再重连。
 */
object ImClient {
    /** 被踢下线的提示（null = 没被踢）。 */
    var kicked by mutableStateOf<String?>(null); private set
    /**
     * Taken from the stored user id on connect and replaced by a positive uid from a hello frame.
     * It becomes senderId on outgoing messages and decides whether a message counts as read.
     */
    var myUid by mutableIntStateOf(0); private set
    var connected by mutableStateOf(false); private set

    /** 会话列表（[loadConversations] 拉取，收到消息时就地更新摘要与未读）。 */
    var conversations by mutableStateOf<List<ImConversation>>(emptyList()); private set
    /** 正在看的会话与它的消息（按 seq 升序，未确认的排在最后）。 */
    var active by mutableStateOf(""); private set
    var messages by mutableStateOf<List<ImMessage>>(emptyList()); private set

    /**
     * SupervisorJob means a failed watcher does not cancel the scope, so start can launch a new
     * one.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val main by lazy { Handler(Looper.getMainLooper()) }
    private var watcher: Job? = null
    private var socket: WebSocket? = null
    /**
     * The token the current socket was opened with. It is empty after logout or a kick, and then
     * sendFrame will not reopen.
     */
    private var socketToken = ""

    /** 跟随登录态连接：有 token 即连，token 变了重连，退出登录断开。 */
    fun start() {
        // Calls from loadConversations and open do nothing while the watcher is running.
        if (watcher?.isActive == true) return
        watcher = scope.launch {
            // distinctUntilChanged drops store updates that leave both token and uid the same, so
            // unrelated preference writes do not reconnect.
            TokenStore.ctx.luyiStore.data.map { TokenStore.token() to TokenStore.userId() }
                .distinctUntilChanged()
                .collect { (token, uid) -> main.post { connect(token, uid) } }
        }
    }

    /**
     * connect with an empty token closes the socket; kicked is left untouched, so a kick notice
     * survives stop.
     */
    fun stop() {
        watcher?.cancel()
        watcher = null
        connect("", 0)
        conversations = emptyList()
        active = ""
        messages = emptyList()
    }

    fun clearKick() { kicked = null }

    private fun connect(token: String, uid: Int) {
        // The same token reconnects only when no socket exists; an empty token with no socket is
        // already the logged-out state.
        if (token == socketToken && (socket != null || token.isEmpty())) return
        // socket is cleared right after closing, so the old socket's late callbacks fail the
        // identity checks and change nothing.
        socket?.close(1000, null)
        socket = null
        connected = false
        socketToken = token
        myUid = uid
        if (token.isNotEmpty()) open()
    }

    private fun open(): WebSocket {
        // An http base becomes ws and an https base becomes wss; the trailing slash is trimmed so
        // only one slash precedes im/ws.
        val url = ApiClient.baseUrl.replaceFirst("http", "ws").trimEnd('/') + "/im/ws"
        val req = Request.Builder().url(url).header("Authorization", "Bearer $socketToken").build()
        // Stored as the current socket; every listener callback compares against this field to
        // ignore older sockets.
        return ApiClient.plain.newWebSocket(req, Listener()).also { socket = it }
    }

    /** 发一帧；断线时用当前 token 重连（帧在握手后发出）。没登录或发不出返回 false。 */
    private fun sendFrame(frame: JsonObject): Boolean {
        // After a drop, socket is null but socketToken is kept, so this is where a reconnect
        // happens. After a kick or logout the token is empty and nothing is sent.
        val ws = socket ?: if (socketToken.isNotEmpty()) open() else return false
        return ws.send(frame.toString())
    }

    private class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            main.post { if (webSocket === socket) connected = true }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // Parsing runs on the socket thread; text that is not a JSON object is dropped before
            // anything is posted.
            val frame = runCatching { ApiClient.json.parseToJsonElement(text) as? JsonObject }.getOrNull() ?: return
            main.post { if (webSocket === socket) handle(frame) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answering the server's close finishes the close handshake, which then leads to
            // onClosed.
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            main.post { dropped(webSocket) }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            main.post { dropped(webSocket) }
        }
    }

    private fun dropped(webSocket: WebSocket) {
        // Stale sockets are ignored, so closing an old one in connect does not fail messages
        // pending on the new one.
        if (webSocket !== socket) return
        // socketToken is kept, so the next sendFrame reopens the connection.
        socket = null
        connected = false
        // 断线时还没确认的消息算发送失败
        messages = failPending(messages)
    }

    private fun handle(frame: JsonObject) {
        when (frame.str("type")) {
            "hello" -> myUid = frame.int("uid").takeIf { it > 0 } ?: myUid
            "ack" -> {
                // The ack's message keeps the same clientMsgId, so mergeMessages replaces the
                // pending copy with the sequenced one.
                val m = frame.obj("message")?.toImMessage() ?: return
                if (m.convNo == active) messages = mergeMessages(messages, listOf(m))
                conversations = applyIncoming(conversations, m, myUid, active)
            }
            "msg" -> {
                val m = frame.obj("message")?.toImMessage() ?: return
                if (m.convNo == active) {
                    messages = mergeMessages(messages, listOf(m))
                    // The message is reported read at once because its conversation is the one
                    // open.
                    sendFrame(readFrame(m.convNo, m.seq))
                }
                // An ack and a msg with the same seq are counted once, because the second has seq
                // not above lastSeq.
                conversations = applyIncoming(conversations, m, myUid, active)
            }
            "error" -> {
                // Matches by client_msg_id, so only the local copy with that id turns failed.
                messages = markFailed(messages, frame.str("client_msg_id"))
            }
            "kick" -> {
                kicked = frame.str("message").ifBlank { "账号已在其他设备登录，请重新登录" }
                // Clearing socketToken closes the socket and keeps sendFrame from reopening. The
                // watcher reacts only to a changed token, so nothing reconnects until a new login.
                connect("", myUid)
            }
        }
    }

    /** 拉会话列表（服务端给出摘要与未读）。 */
    suspend fun loadConversations() {
        start()
        // Replaces the whole list with the server's list, dropping local brief and unread changes.
        conversations = apiCall { ApiClient.service.imConversations() }.pageList().map { it.toImConversation() }
    }

    /** 进入会话：拉最近一页消息、标已读；之后收到的该会话消息直接并入 [messages]。 */
    suspend fun open(convNo: String) {
        start()
        // Switching conversations clears the old messages; reopening the same one keeps them so
        // live messages merge with the page.
        if (active != convNo) messages = emptyList()
        active = convNo
        val page = apiCall { ApiClient.service.imMessages(convNo) }.pageList().map { it.toImMessage() }
        // A later open may have changed active during the request; the stale page is then
        // discarded.
        if (active != convNo) return
        // The live list goes in as incoming, so for a shared clientMsgId a message that arrived
        // during the fetch wins over the page copy.
        messages = mergeMessages(page, messages)
        // Example: seqs 3 and 7 plus a pending 0 give 7. With no confirmed message the read frame
        // carries 0.
        val last = messages.lastOrNull { it.seq > 0 }?.seq ?: 0
        sendFrame(readFrame(convNo, last))
        conversations = conversations.map { if (it.convNo == convNo) it.copy(unread = 0, lastReadSeq = last) else it }
    }

    /** 离开会话页。 */
    fun close(convNo: String) {
        // The check means a late close from a previous screen cannot clear a conversation opened
        // since.
        if (active == convNo) { active = ""; messages = emptyList() }
    }

    /** 发文字；空白不发（返回 false）。 */
    fun sendText(convNo: String, text: String): Boolean {
        // Leading and trailing whitespace is not sent, so text that is only spaces returns false.
        val content = text.trim()
        if (content.isEmpty()) return false
        send(outgoing(convNo, "text", content))
        return true
    }

    /** 发图片：[key] 为上传得到的存储 key，[localUri] 用于确认前本地显示。 */
    fun sendImage(convNo: String, key: String, localUri: String) {
        // imageUrl holds the local uri for display until the ack's message replaces this copy.
        send(outgoing(convNo, "image", "[图片]").copy(imageKey = key, imageUrl = localUri))
    }

    /** 发语音：[key] 为上传得到的存储 key。 */
    fun sendVoice(convNo: String, key: String, seconds: Int, url: String) {
        send(outgoing(convNo, "voice", "[语音]").copy(voiceKey = key, voiceUrl = url, voiceSeconds = seconds))
    }

    /**
     * seq 0 places the message among the unsent ones in mergeMessages; the random id is its merge
     * key and the id that error frames use.
     */
    private fun outgoing(convNo: String, type: String, content: String) = ImMessage(
        clientMsgId = UUID.randomUUID().toString(), convNo = convNo, seq = 0, senderId = myUid,
        msgType = type, content = content, createdAt = nowText(), pending = true,
    )

    /** 先以"发送中"放进列表，发不出即标"发送失败"；服务端 ack 后换成带 seq 的正式消息。 */
    private fun send(m: ImMessage) {
        // A message for a conversation that is not open is still sent but not shown locally.
        if (m.convNo == active) messages = messages + m
        val frame = buildJsonObject {
            put("type", "send"); put("client_msg_id", m.clientMsgId); put("conv_no", m.convNo)
            put("msg_type", m.msgType); put("content", m.content)
            put("image_key", m.imageKey); put("voice_key", m.voiceKey); put("voice_seconds", m.voiceSeconds)
        }
        // A refused or impossible send turns the just-added copy failed at once.
        if (!sendFrame(frame)) messages = markFailed(messages, m.clientMsgId)
    }

    private fun readFrame(convNo: String, seq: Long) = buildJsonObject {
        put("type", "read"); put("conv_no", convNo); put("seq", seq)
    }

    /**
     * Uses local time and the default locale; this value is shown only until the ack's createdAt
     * replaces it.
     */
    private fun nowText() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
}

/**
 * 合并消息：同一 clientMsgId 以后来的为准（ack 覆盖"发送中"），已确认的按 seq 升序去重，
 * 未确认 / 失败的按原顺序排在最后。
 */
internal fun mergeMessages(old: List<ImMessage>, incoming: List<ImMessage>): List<ImMessage> {
    val byId = LinkedHashMap<String, ImMessage>()
    // A blank clientMsgId falls back to a seq key. A repeated key keeps its first position in the
    // LinkedHashMap but takes the later value.
    for (m in old + incoming) byId[m.clientMsgId.ifBlank { "seq:${m.seq}" }] = m
    val (sent, unsent) = byId.values.partition { it.seq > 0 }
    // Example: old [A seq 5, P seq 0 id p] and incoming [P' seq 6 id p] give [A 5, P' 6].
    // distinctBy keeps the first of equal seqs.
    return sent.distinctBy { it.seq }.sortedBy { it.seq } + unsent
}

/** 把 [clientMsgId] 那条标为发送失败。 */
internal fun markFailed(list: List<ImMessage>, clientMsgId: String): List<ImMessage> =
    list.map { if (it.clientMsgId == clientMsgId) it.copy(pending = false, failed = true) else it }

/** 还在"发送中"的全部标为发送失败（连接断了）。 */
internal fun failPending(list: List<ImMessage>): List<ImMessage> =
    list.map { if (it.pending) it.copy(pending = false, failed = true) else it }

/**
 * 一条新消息对会话列表的影响：更新摘要、序号与时间并置顶（置顶会话仍在最前）；
 * 别人发来且不在看这个会话时未读 +1，自己发的或正在看的清零。已计过的（seq 不大于 lastSeq）不变。
 */
internal fun applyIncoming(list: List<ImConversation>, m: ImMessage, myUid: Int, active: String): List<ImConversation> {
    // A message for a conversation not yet listed leaves the list unchanged until
    // loadConversations runs again.
    val c = list.firstOrNull { it.convNo == m.convNo } ?: return list
    if (m.seq <= c.lastSeq) return list
    val read = m.senderId == myUid || m.convNo == active
    val u = c.copy(
        lastBrief = briefOf(m), lastSeq = m.seq, lastMsgAt = m.createdAt,
        lastReadSeq = if (read) m.seq else c.lastReadSeq, unread = if (read) 0 else c.unread + 1,
    )
    // The sort is stable. Example: [pinned P, X, Y] with a message for Y becomes [Y, P, X] and
    // then [P, Y, X].
    return (listOf(u) + list.filter { it.convNo != m.convNo }).sortedByDescending { it.pinned }
}

/** 列表摘要：图片 / 语音用占位文字。 */
internal fun briefOf(m: ImMessage): String = when (m.msgType) {
    "image" -> "[图片]"
    "voice" -> "[语音]"
    else -> m.content
}

/**
 * seq is read through int and then widened to Long; a blank msg_type is treated as text.
 */
internal fun JsonElement.toImMessage() = ImMessage(
    clientMsgId = str("client_msg_id"), convNo = str("conv_no"), seq = int("seq").toLong(),
    senderId = int("sender_id"), msgType = str("msg_type").ifBlank { "text" }, content = str("content"),
    createdAt = str("created_at"), imageUrl = str("image_url"), imageKey = str("image_key"),
    voiceUrl = str("voice_url"), voiceKey = str("voice_key"), voiceSeconds = int("voice_seconds"),
)

internal fun JsonElement.toImConversation() = ImConversation(
    convNo = str("conv_no"), type = str("type"), title = str("title"), avatar = str("avatar"),
    lastBrief = str("last_brief"), lastSeq = int("last_seq").toLong(), lastReadSeq = int("last_read_seq").toLong(),
    unread = int("unread"), lastMsgAt = str("last_msg_at"), memberCount = int("member_count"),
    pinned = bool("pinned"), mute = bool("mute"),
)
