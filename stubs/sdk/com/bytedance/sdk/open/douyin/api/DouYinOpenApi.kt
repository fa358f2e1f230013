// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.douyin.api), not the SDK.
package com.bytedance.sdk.open.douyin.api

import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.share.Share

interface DouYinOpenApi {
    val isAppInstalled: Boolean
    val isAppSupportAuthorization: Boolean
    val isAppSupportShare: Boolean
    val isShareSupportFileProvider: Boolean

    /** True when the request was handed to the Douyin app. */
    fun authorize(req: Authorization.Request): Boolean

    /** True when the request was handed to the Douyin app. */
    fun share(req: Share.Request): Boolean
}
