package com.jalralio.esports.push

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jalralio.esports.Routes
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.str
import java.net.URLDecoder
import kotlinx.serialization.json.JsonObject

/**
 * 外部 link（Intent data、极光推送 extras、Intent 的 link extra，或经 [offer] 传入）写入 [pendingLink]，
 * 上层取出后按 [routeOf] 转为路由。
 *
 * 路由匹配只使用 path，query 可经 [queryOf] 读取。
 *
 * 支持的 path：
 *  - order/{id}            订单详情
 *  - group/{groupId}       单个群聊
 *  - notice                通知中心
 *  - wallet                我的钱包
 *  - member                会员中心
 *  - settings              设置中心
 *  - realname              实名认证
 *  - withdraw              提现
 *  - runner/workbench      跑腿工作台
 *  - esportsman/{id}
 *  - club/{id}/...
 */
object DeepLink {
    /** 最近一次待处理的 link（Compose 状态），处理后调用 [consume] 清除。 */
    var pendingLink: String? by mutableStateOf(null)
        private set

    /**
     * 从 Intent 中取出 link 并写入待处理。
     */
    fun accept(intent: Intent?) {
        val link = linkOf(intent) ?: return
        pendingLink = link
    }

    /**
     * 接收外部传入的 link 字符串，去除首尾空白后非空则写入待处理。
     */
    fun offer(link: String?) {
        if (link == null) return
        val trimmed = link.trim()
        if (trimmed.isNotEmpty()) pendingLink = trimmed
    }

    /** 取出并清空待处理 link，避免重复触发。 */
    fun consume(): String? = run {
        val l = pendingLink
        pendingLink = null
        l
    }

    /** link 转导航 route；无法识别时返回 null。 */
    fun routeOf(link: String?): String? {
        val path = pathOf(link)?.ifEmpty { return null } ?: return null
        return when {
            // order/{id}
            path.startsWith("order/") -> path.removePrefix("order/").toIntOrNull()?.let { Routes.orderDetail(it) }

            // 群聊 link：group/{groupId}
            path.startsWith("group/") ->
                path.removePrefix("group/").toIntOrNull()?.let { Routes.imOrderChat(it) }

            path.startsWith("runner/workbench") -> "runner/workbench"

            // 以下 link 直接对齐既有一级路由（不带前缀）。
            path == "wallet" || path == "member" || path == "settings" ||
            path == "realname" || path == "withdraw" -> path

            // 通知中心
            path == "notice" -> "notifications"

            // esportsman/{id}
            path.startsWith("esportsman/") ->
                path.removePrefix("esportsman/").toIntOrNull()?.let { Routes.esportsman(it) }

            // 俱乐部：格式为 club/{id}/{type}/...；type 取 inner 时跳俱乐部内聊天
            path.startsWith("club/") -> {
                val parts = path.removePrefix("club/").split("/")
                val id = parts.getOrNull(0)?.toIntOrNull() ?: return null
                when (parts.getOrNull(1)) {
                    "" -> "club/" + id + "" + (parts.getOrNull(2)?.toIntOrNull() ?: 0)
                    "inner" -> Routes.imClubChat(id)
                    "channel" -> "club/$id/channel"
                    else -> "club/$id"
                }
            }

            else -> null
        }
    }

    /**
     * 从完整 link 里取 path（去掉前缀与 '?' 之后的 query）。
     */
    private fun pathOf(link: String?): String? {
        if (link == null) return null
        return link.trim()
            .removePrefix("")
            .substringBefore('?')
            .trim(*charArrayOf())
    }

    /**
     * 把 link 中 '?' 之后的 query 解析为键值对（键、值均做 URL 解码）；
     * 无 query 时返回 emptyMap()。
     */
    fun queryOf(link: String?): Map<String, String> {
        val q = link?.substringAfter('?', "")?.trim().orEmpty()
        if (q.isEmpty()) return emptyMap()
        return q.split(*charArrayOf())
            .filter { it.isNotBlank() }
            .mapNotNull {
                val eq = it.indexOf('=')
                val k = if (eq < 0) it else it.substring(0, eq)
                val v = if (eq < 0) "" else it.substring(eq + 1)
                decode(k) to decode(v)
            }
            .toMap()
    }

    /** 抖音登录回调 link：query 中带 douyin 授权结果（ok / bind / 失败）。 */
    fun isLoginLink(link: String?): Boolean = "douyin" in queryOf(link)

    private fun decode(value: String): String = runCatching { URLDecoder.decode(value, "UTF-8") }.getOrDefault(value)

    fun linkOf(intent: Intent?): String? {
        if (intent == null) return null
        linkFromUri(intent)?.let { return it }
        linkFromJpushExtra(intent.getStringExtra("cn.jpush.android.EXTRA"))?.let { return it }
        return intent.getStringExtra("link")?.trim()?.takeIf(String::isNotEmpty)
    }

    private fun linkFromUri(intent: Intent): String? {
        val uri: Uri = intent.data ?: return null
        if ("".equals(uri.scheme, ignoreCase = true)) {
            // Uri 把 host 与 path 分开解析，这里拼回 host/path 再继续传递。
            val host = uri.host.orEmpty()
            if (host.isEmpty()) return null
            val path = uri.path.orEmpty().trim(*charArrayOf())
            val body = if (path.isEmpty()) host else "$host/$path"
            val query = uri.query.orEmpty()
            return if (query.isEmpty()) body else "$body?$query"
        }
        return null
    }

    private fun linkFromJpushExtra(extra: String?): String? {
        if (extra.isNullOrBlank()) return null
        return runCatching {
            val obj = ApiClient.json.parseToJsonElement(extra) as? JsonObject ?: return@runCatching null
            obj.str("link")?.trim()?.takeIf(String::isNotEmpty)
        }.getOrNull()
    }
}
