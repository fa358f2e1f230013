// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.douyin), not the SDK: it reaches no
// Douyin app. The app counts as installed only when its package is on the device, and even then
// authorize/share return false, as the stand-in cannot hand a request to it.
package com.bytedance.sdk.open.douyin

import android.app.Activity
import android.content.pm.PackageManager
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi

class DouYinOpenConfig(val clientKey: String)

object DouYinOpenApiFactory {
    private const val DOUYIN_PACKAGE = "com.ss.android.ugc.aweme"

    @Volatile private var config: DouYinOpenConfig? = null

    fun init(config: DouYinOpenConfig): Boolean {
        if (config.clientKey.isBlank()) return false
        this.config = config
        return true
    }

    /** Throws IllegalStateException before a successful [init]. */
    fun create(activity: Activity): DouYinOpenApi {
        checkNotNull(config) { "DouYinOpenApiFactory.init has not been called" }
        return StandInApi(activity)
    }

    private class StandInApi(private val activity: Activity) : DouYinOpenApi {
        override val isAppInstalled: Boolean
            get() = try {
                activity.packageManager.getPackageInfo(DOUYIN_PACKAGE, 0); true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        override val isAppSupportAuthorization: Boolean get() = isAppInstalled
        override val isAppSupportShare: Boolean get() = isAppInstalled
        override val isShareSupportFileProvider: Boolean get() = isAppInstalled

        override fun authorize(req: Authorization.Request): Boolean = false
        override fun share(req: Share.Request): Boolean = false
    }
}
