/*
 * Checks the platform rules as plain functions: how DeepLink turns links into routes and reads
 * them from intents, AppUpdateManager's version, size and dismiss rules, PopupNoticeManager's
 * parsing, and the share channels on offer. The pending update is set by reflection so dismiss can
 * be tried on a forced offer and on a normal one.
 */
package com.jalralio.esports

import android.content.Intent
import com.jalralio.esports.core.notice.PopupNoticeManager
import com.jalralio.esports.core.update.AppUpdateManager
import com.jalralio.esports.core.update.AppVersionInfo
import com.jalralio.esports.push.DeepLink
import com.jalralio.esports.share.ShareChannel
import com.jalralio.esports.share.ShareManager
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Platform rules: deep-link routing, the update rules, the popup notice, the share channels. */
@RunWith(RobolectricTestRunner::class)
class PlatformRulesTest {

    /**
     * Worked routes: the query is dropped, "group" goes to an order chat, and "club/3/inner" goes
     * to a club chat. Non-numeric ids, unknown paths and the empty string give null.
     */
    @Test fun linksRouteByPath() {
        val expected = mapOf(
            "order/12" to "order/12", "group/5" to "im/open/order/5", "runner/workbench/grab" to "runner/workbench",
            "wallet?from=push" to "wallet", "withdraw" to "withdraw", "notice" to "notifications",
            "esportsman/7" to "esportsman/7", "club/3/inner" to "im/open/club/3", "club/3/channel" to "club/3/channel",
            "club/3" to "club/3", "club/x" to null, "order/abc" to null, "shop" to null, "" to null,
        )
        // The link is the assertion message, so a failure names the entry that broke.
        for ((link, route) in expected) assertEquals(link, route, DeepLink.routeOf(link))
    }

    @Test fun linkComesFromTheIntentsJpushExtraOrLinkExtra() {
        // The link is read from the push extra's JSON "link" key and trimmed. If that JSON has no
        // link, the plain "link" extra is used, and an unparsable extra with no link extra gives
        // null.
        assertEquals("order/9", DeepLink.linkOf(Intent().putExtra("cn.jpush.android.EXTRA", """{"link":" order/9 "}""")))
        assertEquals("wallet", DeepLink.linkOf(Intent().putExtra("cn.jpush.android.EXTRA", "{}").putExtra("link", " wallet ")))
        assertNull(DeepLink.linkOf(Intent().putExtra("cn.jpush.android.EXTRA", "not json")))
        // offer keeps one trimmed link, and consume returns it once and then null.
        DeepLink.offer("  member ")
        assertEquals("member", DeepLink.consume())
        assertNull(DeepLink.consume())
    }

    @Test fun updateRules() {
        // Version code 13 counts as newer and 12 does not.
        assertTrue(AppVersionInfo(13, "1.3.0", "u", "").hasUpdate)
        assertFalse(AppVersionInfo(12, "1.2.0", "u", "").hasUpdate)
        // Worked sizes: 0 gives empty text, 2048 gives 2.0 KB, and 52 428 800 = 50 × 1024 × 1024
        // gives 50.0 MB.
        assertEquals(listOf("", "512 B", "2.0 KB", "50.0 MB"), listOf(0L, 512L, 2048L, 52_428_800L).map(AppUpdateManager::sizeText))
        val info = AppUpdateManager.parse(Json.parseToJsonElement(
            """{"version_code":14,"version_name":"1.4.0","download_url":"https://d/x.apk","force_update":1,"file_size":"2048"}"""))!!
        assertEquals(AppVersionInfo(14, "1.4.0", "https://d/x.apk", "", true, 2048), info)
        assertNull(AppUpdateManager.parse(Json.parseToJsonElement("""{"version_code":14}""")))
        fun offer(v: AppVersionInfo?) = ReflectionHelpers.callInstanceMethod<Unit>(AppUpdateManager, "setPending", ClassParameter.from(AppVersionInfo::class.java, v))
        offer(info)
        AppUpdateManager.dismiss()
        // dismiss leaves a forced offer pending but clears a normal one.
        assertEquals(info, AppUpdateManager.pending)               // a forced update can't be put off
        offer(info.copy(forceUpdate = false))
        AppUpdateManager.dismiss()
        assertNull(AppUpdateManager.pending)
    }

    @Test fun popupNoticeNeedsSwitchKeyAndContent() {
        fun parse(s: String) = PopupNoticeManager.parse(Json.parseToJsonElement(s))
        // A disabled switch, a blank key or blank content each give null.
        assertNull(parse("""{"enabled":false,"key":"k","content":"c"}"""))
        assertNull(parse("""{"enabled":true,"key":"","content":"c"}"""))
        assertNull(parse("""{"enabled":true,"key":"k","content":" "}"""))
        // The alternative keys enable, notice_key and text are accepted too. With no title given,
        // the title is "通知".
        val n = parse("""{"enable":1,"notice_key":"k2","text":"维护通知"}""")!!
        assertEquals(listOf("k2", "通知", "维护通知"), listOf(n.key, n.title, n.content))
    }

    @Test fun shareOffersChannelsThatNeedNoMissingKeys() {
        // The channels come in this order, and WECHAT is not among them.
        assertEquals(
            listOf(ShareChannel.DOUYIN, ShareChannel.COPY_LINK, ShareChannel.SYSTEM, ShareChannel.POSTER),
            ShareManager.availableChannels(),
        )
    }
}
