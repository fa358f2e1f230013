/*
 * Lists share targets, each carrying a display label string.
 */
package com.jalralio.esports.share

/** 分享渠道。 */
enum class ShareChannel(val label: String) {
    WECHAT(""), MOMENTS(""), QQ("QQ"), WEIBO(""),
    DOUYIN(""), COPY_LINK(""), SYSTEM(""), POSTER("")
}
