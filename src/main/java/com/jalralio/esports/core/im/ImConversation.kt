package com.jalralio.esports.core.im

/**
 * 一个会话。
 */
data class ImConversation(
    val convNo: String = "",
    val type: String = "",
    val title: String = "",       // 会话标题
    val avatar: String = "",
    val lastBrief: String = "",   // 列表摘要
    val lastSeq: Long = 0,        // 最新消息序号
    val lastReadSeq: Long = 0,    // 我已读到的序号
    val unread: Int = 0,          // 未读数
    val lastMsgAt: String = "",
    val memberCount: Int = 0,
    val pinned: Boolean = false,  // 置顶
    val mute: Boolean = false     // 我的免打扰
)
