/*
 * Sign-in flows end to end, plus two top-level helpers other JobTest classes can use. scan reaches
 * the scanner through the home menu and answers the started activity with a result Intent, and
 * userId reads an id under the State lock. Tests launch MainActivity, type into fields by index
 * and wait for toasts. They then read TokenStore through runBlocking to see whether a token, user
 * id or privacy flag was stored or cleared.
 */
package com.jalralio.esports

import android.content.Intent
import com.jalralio.esports.core.net.TokenStore
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.backend.SignInExtras
import stubs.backend.Backend
import stubs.backend.State
import stubs.backend.imKick
import stubs.backend.imOnline

/** Opens the home scan menu and hands the scanner's result back, as the camera would. */
internal fun JobTest.scan(contents: String) {
    // The scan entry lives in the home screen's overflow menu, so the icon must be tapped before
    // the menu item exists.
    icon("更多")
    tap("Scan", exact = true)
    // answerStarted replies to the activity the app just started with the SCAN_RESULT extra and
    // returns that start request, so its target class can be checked.
    val request = answerStarted(Intent().putExtra("SCAN_RESULT", contents))
    assertEquals("com.jalralio.esports.ui.common.SquareCaptureActivity", request.component?.className)
}

/**
 * The !! fails the calling test if the phone has no user in State.
 */
internal fun userId(phone: String): Int = synchronized(State) { State.userByPhone(phone)!!.id }

/**
 * Sign-in: consent, log in (SMS, password, one-key, WeChat, Douyin), log out, kick, binds, PC login.
 * The WeChat OpenSDK's classes carry no stack map frames, which the JVM's verifier wants:
 * instrumenting them has Robolectric write the frames.
 */
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
class SignInJobsTest : JobTest() {
    /**
     * The home search box's hint text; seeing it is the test's sign of reaching the signed-in
     * shell.
     */
    private val home = "搜索打手 / 订单"

    /**
     * The privacy flag is cleared first. Declining finishes the activity and keeps the flag false;
     * agreeing stores true, so a later launch goes straight to login without asking again.
     */
    @Test fun consentIsAskedOnceThenLoginShows() {
        runBlocking { TokenStore.setPrivacyAgreed(false) }
        var first: MainActivity? = null
        launch().onActivity { first = it }
        tap("不同意并退出")
        assertTrue(first!!.isFinishing)                      // declining closes the app
        assertFalse(runBlocking { TokenStore.privacyAgreed() })
        val s = launch()
        tap("同意", exact = true)
        see("手机号登录")
        assertTrue(runBlocking { TokenStore.privacyAgreed() })
        s.close()
        launch()
        see("手机号登录")
        assertTrue(absent("不同意并退出"))
    }

    @Test fun smsCodeSentAndEnteredLogsInToTheShell() {
        val phone = "13710100001"
        launch()
        typeAt(0, phone)
        toastAfter("验证码已发送") { tap("获取验证码") }
        // Field 0 is the phone and field 1 the code; the code is the one the backend recorded as
        // sent to that phone.
        typeAt(1, Backend.smsCode(phone)!!)
        agree()
        tap("登 录")
        see(home)
        assertEquals(userId(phone), runBlocking { TokenStore.userId() })
    }

    /**
     * Messages appear in the order the form checks them: agreement, 11-digit length, code present,
     * code valid. A number not starting with 1 is refused when asking for a code, and no token is
     * ever stored.
     */
    @Test fun loginShowsItsOwnMessages() {
        launch()
        toastAfter("请先阅读并同意《用户协议》与《隐私政策》") { tap("登 录") }
        agree()
        typeAt(0, "1371010")
        toastAfter("请输入 11 位手机号") { tap("登 录") }
        typeAt(0, "13710100002")
        toastAfter("请输入验证码") { tap("登 录") }
        typeAt(1, "000000")
        toastAfter("验证码错误或已失效") { tap("登 录") }
        typeAt(0, "23710100002")
        toastAfter("请输入正确的手机号") { tap("获取验证码") }
        see("手机号登录")
        assertEquals("", runBlocking { TokenStore.token() })
    }

    @Test fun passwordLogsIn() {
        val phone = "13710100003"
        // The user and password are created in State before launch, so password login has an
        // account to match.
        synchronized(State) { State.userByPhone(phone, create = true)!!.password = "pass1234" }
        launch()
        tap("密码登录")
        agree()
        typeAt(0, phone)
        typeAt(1, "wrong99")
        toastAfter("手机号或密码错误") { tap("登 录") }
        typeAt(1, "pass1234")
        tap("登 录")
        see(home)
    }

    @Test fun oneKeyLoginWithTheCarriersToken() {
        val s = launch()
        assertTrue(absent("一键登录"))                       // no carrier network on this machine
        s.close()
        val phone = "13710100004"
        // Sets a carrier token on PhoneNumberAuthHelper.standInToken so the one-key button
        // appears. The finally block clears it so later tests again see no carrier.
        PhoneNumberAuthHelper.standInToken = SignInExtras.carrierToken(phone)
        try {
            launch()
            agree()
            tap("一键登录")
            see(home)
            assertEquals(userId(phone), runBlocking { TokenStore.userId() })
        } finally { PhoneNumberAuthHelper.standInToken = null }
    }

    @Test fun wechatAndDouyinLoginNeedTheirApps() {
        launch()
        // The agreement check runs before the app check, so the first tap only asks for consent.
        toastAfter("请先阅读并同意《用户协议》与《隐私政策》") { tap("微信", exact = true) }
        agree()
        toastAfter("未安装微信客户端") { tap("微信", exact = true) }
        toastAfter("未安装抖音客户端") { tap("抖音", exact = true) }
    }

    @Test fun logoutReturnsToLoginAndALaterStartStaysThere() {
        val s = startAs("13710100005")
        tab("我的")
        tap("退出登录", exact = true)
        tap("退出", exact = true)
        see("手机号登录")
        assertEquals("", runBlocking { TokenStore.token() })
        s.close()
        launch()
        see("手机号登录")
    }

    @Test fun aKickFromTheImEndLogsOutWithItsMessage() {
        val phone = "13710100008"
        val s = startAs(phone)
        // Waits until the backend sees the user's IM connection, so the kick has a live session to
        // reach.
        until { Backend.imOnline(userId(phone)) }
        // The toast shown is the text the kick carried, and the app then drops the token and
        // returns to login.
        toastAfter("已在电脑端登录，请重新登录") { Backend.imKick(userId(phone), "已在电脑端登录，请重新登录") }
        see("手机号登录")
        assertEquals("", runBlocking { TokenStore.token() })
        s.close()
        launch()
        see("手机号登录")
    }

    @Test fun bindingAccountsGoesThroughTheirServices() {
        startAs("13710100006")
        tab("我的")
        tap("设置", exact = true)
        tap("支付设置")
        toastAfter("支付宝授权暂不可用，请稍后重试") { tap("支付宝", exact = true) }
        toastAfter("未安装抖音客户端") { tap("抖音", exact = true) }
    }

    @Test fun scannedPcTicketIsConfirmed() {
        val phone = "13710100007"
        val s = startAs(phone)
        val ticket = SignInExtras.pcLoginTicket(device = "Windows 11 · Edge")
        scan("https://esports.example/pc-login?ticket=$ticket")
        see("Windows 11 · Edge")
        tap("确认登录", exact = true)
        see("已确认登录")
        // The ticket's state becomes the pair of 2 and the confirming user's id once the phone
        // confirms.
        assertEquals(2 to userId(phone), SignInExtras.pcLoginState(ticket))
    }
}
