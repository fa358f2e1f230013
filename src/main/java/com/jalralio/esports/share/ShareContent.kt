package com.jalralio.esports.share

/** 分享内容。 */
data class ShareContent(
    val title: String,
    val desc: String,
    val link: String,
    val thumb: String = "",
    /** 海报标题、副标题（默认取 title/desc）。 */
    val posterTitle: String = title,
    val posterSub: String = desc,
    /** 海报角标文字。 */
    val posterBadge: String = "",
    /** 头像。 */
    val avatar: String = "",
    /** 品牌区文字。 */
    val brand: String = "",
)
