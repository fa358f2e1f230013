/*
 * Drives MainActivity through the platform services: the push alias and opened notifications, deep
 * links, sharing, QR scanning, the update dialog, and the two one-time notices. Links are handed
 * to the running activity through deliver, as the system would hand them over. The @After method
 * takes back any version offered by the stub and clears the update manager's pending offer, so an
 * update dialog never carries over into the next test.
 */
package com.jalralio.esports

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.update.AppUpdateManager
import com.jalralio.esports.core.update.AppVersionInfo
import com.jalralio.esports.share.ShareLinks
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubs.backend.SignInExtras

/** Platform services: push, deep links, share, QR scan, app update, popup notice, push-preference notice. */
class PlatformJobsTest : JobTest() {

    /** Hands an intent to the running MainActivity, as the system does for a singleTask activity. */
    private fun deliver(intent: Intent) {
        // onNewIntent is called by reflection on the running activity. waitForIdle then lets the
        // resulting screen change settle before the next check.
        onApp { ReflectionHelpers.callInstanceMethod<Unit>(it, "onNewIntent", ClassParameter.from(Intent::class.java, intent)) }
        ui.waitForIdle()
    }

    @After fun noUpdateOnOffer() {
        SignInExtras.withdrawVersion()
        // setPending is called by reflection with null, leaving nothing pending.
        ReflectionHelpers.callInstanceMethod<Unit>(AppUpdateManager, "setPending", ClassParameter.from(AppVersionInfo::class.java, null))
    }

    @Test fun pushAliasFollowsTheUserAndAnOpenedNotificationRoutes() {
        val phone = "13712100001"
        startAs(phone)
        // Once logged in, the push alias is the user's id as text. After logout it is null again.
        until { JPushInterface.currentAlias(app) == userId(phone).toString() }
        JPushInterface.deliverNotification(app, NotificationMessage("m1", "钱包到账", "点击查看", """{"link":"wallet"}"""), opened = true)
        ShadowLooper.idleMainLooper()
        // The opened notification starts an activity. The started intent is delivered as a new
        // intent, and it opens the wallet.
        val opened = shadowOf(app).nextStartedActivity
        deliver(opened)
        see("我的钱包")
        systemBack()
        tab("我的")
        tap("退出登录", exact = true)
        tap("退出", exact = true)
        see("手机号登录")
        assertNull(JPushInterface.currentAlias(app))
    }

    /**
     * A "member" link opens the membership page. A Douyin bind callback for an account with no
     * phone number is answered with a toast.
     */
    @Test fun linksOpenTheirRoutesAndADouyinCallbackIsAnswered() {
        startAs("13712100002")
        deliver(Intent(app, MainActivity::class.java).putExtra("link", "member"))
        see("我的会员")
        toastAfter("该抖音号尚未绑定手机号，请用手机号登录") {
            deliver(Intent(app, MainActivity::class.java).putExtra("link", "login?douyin=bind"))
        }
    }

    @Test fun shareOffersItsChannelsAndCopiesTheLink() {
        startAs("13712100003")
        deliver(Intent(app, MainActivity::class.java).putExtra("link", "esportsman/1001"))
        see("夜行者")
        ui.onNodeWithContentDescription("分享").performClick()
        see("分享到")
        // Each share channel appears as a node tagged "share:" plus the channel name. Copying the
        // link puts ShareLinks.esportsman(1001) on the clipboard.
        for (ch in listOf("DOUYIN", "SYSTEM", "POSTER")) ui.onNodeWithTag("share:$ch").assertExists()
        ui.onNodeWithTag("share:WECHAT").assertDoesNotExist()         // no WeChat share key
        toastAfter("链接已复制") { ui.onNodeWithTag("share:COPY_LINK").performClick() }
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(ShareLinks.esportsman(1001), clip.getItemAt(0).text.toString())
    }

    /**
     * A club-login URL opens the club back-office login page, text with no known meaning gives a
     * toast, and the stub's PC login ticket opens the PC scan-login page.
     */
    @Test fun scannedCodesLeadToTheirPlaces() {
        startAs("13712100004")
        scan("https://esports.example/club-login?code=abc")
        see("俱乐部后台登录")
        systemBack()
        toastAfter("无法识别的二维码") { scan("hello world") }
        scan(SignInExtras.pcLoginTicket())
        see("扫码登录电脑版")
    }

    @Test fun newerVersionDownloadsWithProgressAndAForcedOneHasNoCancel() {
        SignInExtras.releaseVersion(13, "1.3.0", size = 300_000, log = "修复若干问题")
        startAs("13712100005")
        // Worked size: 300 000 bytes / 1024 = 292.97, shown as 293.0 KB.
        see("发现新版本 v1.3.0"); see("稍后再说"); see("293.0 KB")
        tap("立即更新")
        // Once the download finishes, the app starts an ACTION_VIEW intent with the APK MIME type.
        // By then progress is 100 and the dialog is gone.
        until(10_000) { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(100, AppUpdateManager.progress)
        assertTrue(absent("发现新版本"))
        // The forced version has no "later" button, and system back leaves its dialog on screen.
        SignInExtras.releaseVersion(14, "1.4.0", force = true)
        tab("我的")
        tap("设置", exact = true)
        tap("检查更新")
        see("发现新版本 v1.4.0"); see("本次为重要更新")
        assertTrue(absent("稍后再说"))
        systemBack()
        see("发现新版本 v1.4.0")
    }

    @Test fun popupNoticeShowsOnce() {
        // The test starts with the seen key set to an empty string. After "知道了" the notice is not
        // shown on the next launch.
        runBlocking { TokenStore.setPopupNoticeSeenKey("") }
        val s = launch()
        see("端午假期客服在线时间调整")
        tap("知道了", exact = true)
        assertTrue(absent("端午假期客服在线时间调整"))
        s.close()
        launch()
        see("手机号登录")
        assertTrue(absent("端午假期客服在线时间调整"))
    }

    @Test fun pushPreferenceNoticeAfterLoginLeadsToItsSettings() {
        // The notice shows after login. Tapping "前往管理" opens the personalised-push settings, and
        // after that the notice does not come back on a new launch.
        runBlocking { TokenStore.setPushPrefNoticeSeen(false) }
        val s = startAs("13712100006")
        see("前往管理", timeoutMs = 20_000)
        tap("前往管理", exact = true)
        see("个性化推送与服务")
        assertTrue(absent("前往管理"))
        s.close()
        launch()
        assertTrue(absent("前往管理"))
    }
}
