// Stand-in for the Umeng U-Share SDK (com.umeng.socialize), not the SDK: it hands nothing to a
// platform app. A share to a platform whose app is not installed ends in onError; where the app is
// installed, the stand-in cannot pass the content on, and the share ends in onCancel.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

/** Platform keys and file-provider authorities, as set by the app. */
object PlatformConfig {
    internal val values = mutableMapOf<String, String>()

    fun setWeixin(appId: String, appSecret: String) { values["weixin.id"] = appId; values["weixin.secret"] = appSecret }
    fun setWXFileProvider(authority: String) { values["weixin.provider"] = authority }
    fun setQQZone(appId: String, appKey: String) { values["qq.id"] = appId; values["qq.key"] = appKey }
    fun setQQFileProvider(authority: String) { values["qq.provider"] = authority }
    fun setSinaWeibo(appKey: String, appSecret: String, redirectUrl: String) {
        values["sina.key"] = appKey; values["sina.secret"] = appSecret; values["sina.redirect"] = redirectUrl
    }
    fun setSinaFileProvider(authority: String) { values["sina.provider"] = authority }
}

class UMShareAPI private constructor() {

    /** Whether the platform's app is installed on this device. */
    fun isInstall(activity: Activity, media: SHARE_MEDIA): Boolean = try {
        activity.packageManager.getPackageInfo(media.appPackage, 0); true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        @Volatile private var instance: UMShareAPI? = null

        fun get(context: Context): UMShareAPI =
            instance ?: synchronized(this) { instance ?: UMShareAPI().also { instance = it } }
    }
}

interface UMShareListener {
    fun onStart(p: SHARE_MEDIA?)
    fun onResult(p: SHARE_MEDIA?)
    fun onError(p: SHARE_MEDIA?, t: Throwable?)
    fun onCancel(p: SHARE_MEDIA?)
}

class ShareAction(private val activity: Activity) {
    private var platform: SHARE_MEDIA? = null
    private var text: String? = null
    private var media: UMWeb? = null
    private var callback: UMShareListener? = null

    fun setPlatform(media: SHARE_MEDIA): ShareAction = apply { platform = media }
    fun withText(text: String): ShareAction = apply { this.text = text }
    fun withMedia(web: UMWeb): ShareAction = apply { media = web }
    fun setCallback(listener: UMShareListener): ShareAction = apply { callback = listener }

    fun share() {
        val p = platform
        val cb = callback
        if (p == null) { cb?.onError(null, IllegalStateException("no share platform set")); return }
        cb?.onStart(p)
        if (!UMShareAPI.get(activity).isInstall(activity, p)) {
            cb?.onError(p, IllegalStateException("${p.name} app not installed"))
        } else {
            cb?.onCancel(p)
        }
    }
}
