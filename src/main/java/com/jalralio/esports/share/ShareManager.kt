/*
 * Routes a chosen share channel to its own path: WeChat, Moments, QQ and Weibo go through U-Share
 * as a web card, Douyin through its OpenSDK as a generated poster image, copy-link to the
 * clipboard, and the system option to an ACTION_SEND chooser. init sets up the platform config,
 * the Douyin factory and the U-Link install-parameter lookup, and a flag turns later init calls
 * into no-ops. U-Link parameters, whether from install or from a matching incoming URI, reach
 * DeepLink.offer, with the "target" key taking priority over "page". Results reach the caller only
 * as user-facing text through the notify callback.
 */
package com.jalralio.esports.share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.jalralio.esports.push.DeepLink
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.umlink.MobclickLink
import com.umeng.umlink.UMLinkListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File
import java.util.HashMap

/**
 * 分享管理：U-Share 图文分享（微信/QQ/微博） + 抖音 OpenSDK + U-Link 深链。
 */
object ShareManager {
    private const val TAG = "LuyiShare"

    /**
     * Marks that init has run; volatile makes the write visible to other threads that check it.
     */
    @Volatile
    private var started = false
    /**
     * Main dispatcher with a SupervisorJob, so a failed Douyin share coroutine does not cancel the
     * scope for later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The flag is set before any SDK call, so an init that fails partway is not retried. Each
     * helper catches its own errors, so one failing SDK does not stop the others from
     * initialising.
     */
    fun init(context: Context) {
        if (started) return
        started = true
        // The application context is kept instead of the caller's context, so the singleton SDKs
        // do not hold on to an Activity.
        val app = context.applicationContext
        initUShare(app)
        initDouyin(app)
        initUlink(app)
    }

    /** 根据凭证是否配置，返回当前可用的渠道。 */
    fun availableChannels(): List<ShareChannel> = buildList {
        // A social channel is offered only when both of its credential strings are non-blank, and
        // WeChat and Moments are added together.
        if ("YOUR_WECHAT_APP_ID".isNotBlank() && "".isNotBlank()) {
            add(ShareChannel.WECHAT); add(ShareChannel.MOMENTS)
        }
        if ("".isNotBlank() && "".isNotBlank()) {
            add(ShareChannel.QQ)
        }
        if ("".isNotBlank() && "".isNotBlank()) {
            add(ShareChannel.WEIBO)
        }
        // Douyin needs only the client key, which is the same check initDouyin and douyin use.
        if ("YOUR_DOUYIN_CLIENT_KEY".isNotBlank()) add(ShareChannel.DOUYIN)
        // These three channels are appended unconditionally and always last, after any platform
        // channels.
        add(ShareChannel.COPY_LINK)
        add(ShareChannel.SYSTEM)
        add(ShareChannel.POSTER)
    }

    /** 统一分享入口。notify 用于提示结果（失败/取消等由各端回调给出）。 */
    fun share(activity: Activity, channel: ShareChannel, content: ShareContent, notify: (String) -> Unit) {
        when (channel) {
            ShareChannel.WECHAT -> umeng(activity, SHARE_MEDIA.WEIXIN, content, notify)
            ShareChannel.MOMENTS -> umeng(activity, SHARE_MEDIA.WEIXIN_CIRCLE, content, notify)
            ShareChannel.QQ -> umeng(activity, SHARE_MEDIA.QQ, content, notify)
            ShareChannel.WEIBO -> umeng(activity, SHARE_MEDIA.SINA, content, notify)
            ShareChannel.DOUYIN -> douyin(activity, content, notify)
            ShareChannel.COPY_LINK -> copyLink(activity, content, notify)
            ShareChannel.SYSTEM -> system(activity, content)
            // POSTER does nothing here; sharing a poster file goes through shareImage instead.
            ShareChannel.POSTER -> Unit
        }
    }

    /** 通过系统分享面板分享一张海报图片文件。 */
    fun shareImage(activity: Activity, file: File, notify: (String) -> Unit) {
        try {
            // The authority is packageName + ".fileprovider", the same one registered in
            // initUShare and used in douyin. A file outside the provider's configured paths makes
            // getUriForFile throw, which the catch reports through notify.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Lets whichever app the user picks read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            activity.startActivity(Intent.createChooser(intent, "分享海报"))
        } catch (e: Throwable) {
            Log.e(TAG, "share poster failed", e)
            notify("分享失败：${e.message}")
        }
    }

    // ---------- U-Share（微信/QQ/微博） ----------

    private fun initUShare(app: Context) {
        // Each platform gets its credentials plus the shared FileProvider authority;
        // UMShareAPI.get(app) then creates the SDK instance. A failure here is only logged, and
        // later umeng calls report errors through their own catch.
        try {
            val provider = app.packageName + ".fileprovider"
            PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "")
            PlatformConfig.setWXFileProvider(provider)
            PlatformConfig.setQQZone("", "")
            PlatformConfig.setQQFileProvider(provider)
            PlatformConfig.setSinaWeibo("", "", "https://esports.example/")
            PlatformConfig.setSinaFileProvider(provider)
            UMShareAPI.get(app)
            Log.i(TAG, "U-Share init ok")
        } catch (e: Throwable) {
            Log.e(TAG, "U-Share init failed", e)
        }
    }

    private fun umeng(activity: Activity, media: SHARE_MEDIA, content: ShareContent, notify: (String) -> Unit) {
        try {
            // 三方客户端未安装时给出明确提示
            if (media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE || media == SHARE_MEDIA.QQ) {
                val installed = UMShareAPI.get(activity).isInstall(activity, media)
                if (!installed) {
                    // For example, WEIXIN_CIRCLE maps to "微信", so the message names WeChat.
                    notify("未安装${labelOf(media)}客户端")
                    return
                }
            }
            // The card links to content.link and shows the title and description; a thumbnail is
            // attached only when the thumb string is non-blank.
            val web = UMWeb(content.link).apply {
                title = content.title
                description = content.desc
                if (content.thumb.isNotBlank()) setThumb(UMImage(activity, content.thumb))
            }
            ShareAction(activity)
                .setPlatform(media)
                .withText(content.desc)
                .withMedia(web)
                .setCallback(object : UMShareListener {
                    override fun onStart(p: SHARE_MEDIA?) {}
                    // These callbacks may run after share() has already returned, so notify can
                    // fire later than this method.
                    override fun onResult(p: SHARE_MEDIA?) { notify("分享成功") }
                    override fun onError(p: SHARE_MEDIA?, t: Throwable?) { notify("分享失败：${t?.message ?: "未知错误"}") }
                    override fun onCancel(p: SHARE_MEDIA?) { notify("已取消分享") }
                })
                .share()
        } catch (e: Throwable) {
            Log.e(TAG, "umeng share failed", e)
            notify("分享失败：${e.message}")
        }
    }

    /**
     * Any other media yields an empty label; umeng only calls this for WeChat, Moments and QQ.
     */
    private fun labelOf(media: SHARE_MEDIA) = when (media) {
        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE -> "微信"
        SHARE_MEDIA.QQ -> "QQ"
        SHARE_MEDIA.SINA -> "微博"
        else -> ""
    }

    // ---------- 抖音开放 SDK ----------

    private fun initDouyin(app: Context) {
        // Skips SDK init when the client key is blank, matching the check in douyin.
        if ("YOUR_DOUYIN_CLIENT_KEY".isBlank()) return
        try {
            DouYinOpenApiFactory.init(DouYinOpenConfig("YOUR_DOUYIN_CLIENT_KEY"))
            Log.i(TAG, "Douyin OpenSDK init ok")
        } catch (e: Throwable) {
            Log.e(TAG, "Douyin OpenSDK init failed", e)
        }
    }

    private fun douyin(activity: Activity, content: ShareContent, notify: (String) -> Unit) {
        if ("YOUR_DOUYIN_CLIENT_KEY".isBlank()) {
            notify("抖音分享尚未配置"); return
        }
        // The body runs on the Main dispatcher, so notify and api.share are called on the main
        // thread.
        scope.launch {
            try {
                val api = DouYinOpenApiFactory.create(activity)
                // return@launch ends only this coroutine; the install check runs before the
                // support check, so each gets its own message.
                if (!api.isAppInstalled) { notify("未安装抖音客户端"); return@launch }
                if (!api.isAppSupportShare) { notify("当前抖音版本不支持分享，请升级抖音"); return@launch }
                // runCatching turns any poster failure into null, so the user gets a retry message
                // instead of the generic error from the outer catch.
                val poster = runCatching { SharePoster.buildFile(activity, content) }.getOrNull()
                if (poster == null) { notify("海报生成失败，请稍后重试"); return@launch }
                // If the installed Douyin supports FileProvider, it gets a content URI string;
                // otherwise it gets the file's absolute path.
                val imagePath = if (api.isShareSupportFileProvider) {
                    FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", poster).toString()
                } else {
                    poster.absolutePath
                }
                val req = Share.Request().apply {
                    mMediaContent = MediaContent(ImageObject(arrayListOf(imagePath)))
                    // The request carries DY_STATE as its state value.
                    mState = DY_STATE
                }
                api.share(req)
            } catch (e: Throwable) {
                Log.e(TAG, "douyin share failed", e)
                notify("抖音分享失败：${e.message}")
            }
        }
    }

    // ---------- 复制链接 / 系统分享 ----------

    private fun copyLink(activity: Activity, content: ShareContent, notify: (String) -> Unit) {
        runCatching {
            val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip's label is the title and its text is the link.
            cm.setPrimaryClip(ClipData.newPlainText(content.title, content.link))
        }.onSuccess { notify("链接已复制") }
            .onFailure { e -> notify("复制失败：${e.message}") }
    }

    private fun system(activity: Activity, content: ShareContent) {
        try {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, content.title)
                // Joins the fields with newlines: title "A", desc "B" and link "L" give "A\nB\nL".
                putExtra(Intent.EXTRA_TEXT, "${content.title}\n${content.desc}\n${content.link}")
            }
            // Failures are only logged, because this path takes no notify callback.
            activity.startActivity(Intent.createChooser(intent, "分享到"))
        } catch (e: Throwable) { Log.e(TAG, "system share failed", e) }
    }

    // ---------- U-Link 深链 ----------

    private fun initUlink(app: Context) {
        try {
            // Install and link callbacks both funnel into offer; errors are only logged.
            MobclickLink.getInstallParams(app, object : UMLinkListener {
                override fun onLink(url: String?, params: HashMap<String, String>?) { offer(params) }
                override fun onInstall(params: HashMap<String, String>?, uri: Uri?) { offer(params) }
                override fun onError(msg: String?) { Log.w(TAG, "U-Link install params failed: $msg") }
            })
        } catch (e: Throwable) { Log.e(TAG, "U-Link init failed", e) }
    }

    /** 处理可能由 U-Link 托管互通域名承载的入口链接。 */
    fun handleIncomingUri(context: Context, uri: Uri): Boolean {
        // The expected host comes from parsing the configured link domain. A parse failure or a
        // blank host returns false, and the comparison ignores case.
        val host = runCatching { Uri.parse("".trim()).host }.getOrNull()
        if (host.isNullOrBlank() || !host.equals(uri.host, true)) return false
        // Returns true once handleUMLinkURI is called without throwing, before the listener fires;
        // any exception gives false.
        return runCatching {
            MobclickLink.handleUMLinkURI(context, uri, object : UMLinkListener {
                override fun onLink(url: String?, params: HashMap<String, String>?) { offer(params) }
                override fun onInstall(params: HashMap<String, String>?, uri: Uri?) { offer(params) }
                // Errors on this path are dropped silently, unlike in initUlink.
                override fun onError(msg: String?) {}
            })
            true
        }.getOrDefault(false)
    }

    private fun offer(params: HashMap<String, String>?) {
        // For {"target":"a","page":"b"} only "a" is offered; a blank target with page "b" offers
        // "b"; a null map, or neither key present, offers nothing.
        val target = params?.get("target")?.takeIf { it.isNotBlank() }
        if (target != null) { DeepLink.offer(target); return }
        val page = params?.get("page")?.takeIf { it.isNotBlank() }
        if (page != null) DeepLink.offer(page)
    }

    /**
     * The state value attached to every Douyin share request.
     */
    private const val DY_STATE = "luyi_share"
}
