// Stand-in for the Umeng U-Share SDK (com.umeng.socialize), not the SDK.
package com.umeng.socialize.bean

/** Share platforms, with the package of each platform's app. */
enum class SHARE_MEDIA(val appPackage: String) {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    SINA("com.sina.weibo"),
}
