package com.jalralio.esports.core.im

/**
 * 一条消息。
 * pending=true（待确认）、failed=true（发送失败）。
 */
data class ImMessage(
    val clientMsgId: String,
    val convNo: String,
    val seq: Long,
    val senderId: Int,
    val msgType: String,
    val content: String,
    val createdAt: String,
    val pending: Boolean = false,
    val failed: Boolean = false,
    val imageUrl: String = "",    // image：图片 URL
    val imageKey: String = "",    // image：存储 key
    val voiceUrl: String = "",    // voice：播放 URL
    val voiceKey: String = "",    // voice：存储 key
    val voiceSeconds: Int = 0     // voice：时长（秒）
)
