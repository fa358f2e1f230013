package com.jalralio.esports.ui.screen

/**
 * Private to this file; omitted ids default to 0, and number and cover to empty.
 */
private data class MsgConversation(
    val title: String,
    val brief: String,
    val time: String,
    val unread: Int,
    val pinned: Boolean,
    /** 会话类型 */
    val type: String,
    /** 会话号 */
    val convNo: String = "",
    /** 列表头像 URL */
    val cover: String = "",
    /** 对端车队 id */
    val clubId: Int = 0,
    /** 对端陪玩师 id */
    val runnerId: Int = 0,
)
