package com.jalralio.esports.core.notice

/** 站内弹窗公告：一条可"不再提醒"的弹窗消息。 */
data class PopupNotice(
    val key: String,      // 已读记录按此 key 比较：换 key 才会重新展示
    val title: String,
    val content: String,
    val link: String,
)
