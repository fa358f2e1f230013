/*
 * Fetches one popup notice from the API, turns it into a PopupNotice through parse, and exposes it
 * in the Compose state pending. dismiss clears pending and stores the notice's key through
 * TokenStore. A later check skips a notice whose key matches that stored key.
 */
package com.jalralio.esports.core.notice

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

/**
 * 站内弹窗公告。
 *
 * 启动时拉取公告配置：开关开 + key 与内容非空 + 该 key 从未弹过 → 置 [pending]，弹出一次。
 * 关闭即记录 key，换 key 才会再弹。
 *
 * 故障安全：请求失败/解析失败一律静默忽略。
 */
object PopupNoticeManager {
    /**
     * Compose state, so UI reading it recomposes on change; only this object can assign it.
     */
    var pending: PopupNotice? by mutableStateOf(null)
        private set

    /** 启动自动检查一次。 */
    fun autoCheck() {
        MainScope().launch {
            try {
                val data = apiCall { ApiClient.service.popupNotice() }
                val notice = parse(data) ?: return@launch
                // An equal key means already seen; a new key shows again.
                if (notice.key == TokenStore.popupNoticeSeenKey()) return@launch
                pending = notice
            } catch (e: Exception) {
                // 失败时静默不弹
            }
        }
    }

    /** 关闭当前弹窗并记录其 key，同 key 不再弹。 */
    fun dismiss() {
        val n = pending ?: return
        // Cleared before the asynchronous save, so the popup closes at once.
        pending = null
        MainScope().launch { TokenStore.setPopupNoticeSeenKey(n.key) }
    }

    /** 把接口返回的 data 解析成一条可展示的公告；关闭/空则返回 null。 */
    internal fun parse(data: JsonElement?): PopupNotice? {
        // The switch is looked up under enabled or enable.
        if (data == null || !bool(data, "enabled", "enable")) return null
        val key = str(data, "key", "notice_key")
        // Blank key or content yields no notice.
        if (key.isBlank()) return null
        val content = str(data, "content", "text", "message")
        if (content.isBlank()) return null
        val title = str(data, "title").ifBlank { "通知" }
        return PopupNotice(key = key, title = title, content = content, link = str(data, "link"))
    }
}
