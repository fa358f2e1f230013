/*
 * Runs view models and helpers under Robolectric without starting MainActivity: LoginViewModel's
 * form checks and third-party bind state, PcQrLoginViewModel's scan parsing, DeepLink.isLoginLink,
 * and NumberAuthManager with no mobile network.
 */
package com.jalralio.esports

import com.jalralio.esports.core.auth.NumberAuthManager
import com.jalralio.esports.push.DeepLink
import com.jalralio.esports.ui.screen.LoginViewModel
import com.jalralio.esports.ui.screen.PcQrLoginViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in rules: what the login form accepts, which codes PC login reads, which links are login links. */
@RunWith(RobolectricTestRunner::class)
class SignInRulesTest {
    /**
     * Hands block a callback that records the message it receives and returns that message, or
     * null if the callback never fired.
     */
    private fun messageOf(block: ((String) -> Unit) -> Unit): String? { var m: String? = null; block { m = it }; return m }

    /**
     * The phone is checked before the code. Password login wants a password, and once one is given
     * it still asks for a code when the SMS code passed is "12". canSend turns false as soon as a
     * countdown is running.
     */
    @Test fun loginFormChecksPhoneCodeAndPasswordBeforeAsking() {
        val vm = LoginViewModel()
        assertEquals("请输入 11 位手机号", messageOf { vm.login(it) {} })
        vm.phone = "13800000000"
        assertEquals("请输入验证码", messageOf { vm.login(it) {} })
        assertEquals("请输入密码", messageOf { vm.loginByPassword(it, {}) })
        vm.password = "secret1"
        assertEquals("请输入验证码", messageOf { vm.loginByPassword(it, {}, smsCode = "12") })
        assertTrue(vm.canSend)
        vm.countdown = 30
        assertFalse(vm.canSend)
    }

    /**
     * applyThirdBind stores the ticket, forces SMS mode and clears protectNeeded and smsVerify.
     * The nickname appears in parentheses in the hint only when it is non-empty, as the second
     * call shows.
     */
    @Test fun thirdPartyTicketAsksForThePhoneInSmsMode() {
        val vm = LoginViewModel()
        vm.switchMode("pwd"); vm.protectNeeded = true; vm.smsVerify = "1234"
        vm.applyThirdBind("t-1", "小鹿", "微信")
        assertEquals("t-1", vm.bindTicket)
        assertEquals("首次使用微信登录（小鹿），请绑定手机号完成注册", vm.bindHint)
        assertEquals("sms", vm.mode)
        assertFalse(vm.protectNeeded); assertEquals("", vm.smsVerify)
        vm.applyThirdBind("t-2", "", "抖音")
        assertEquals("首次使用抖音登录，请绑定手机号完成注册", vm.bindHint)
    }

    @Test fun pcLoginReadsATicketOrA32HexCodeOnly() {
        // Each text gets a fresh view model so that no flash or busy state carries over; the text
        // itself is the assertion message.
        for (text in listOf("hello", "ABCDEF0123456789ABCDEF0123456789", "https://x/pc-login?ticket=")) {
            val vm = PcQrLoginViewModel()
            vm.onScanned(text)
            assertEquals(text, "无法识别的二维码，请扫描电脑端登录页上的二维码", vm.flash)
            assertFalse(vm.busy)
        }
    }

    /**
     * Only a link carrying the douyin parameter counts; a ticket link, a plain route and null do
     * not.
     */
    @Test fun onlyADouyinResultIsALoginLink() {
        assertTrue(DeepLink.isLoginLink("login?douyin=ok"))
        assertTrue(DeepLink.isLoginLink("x?douyin=bind"))
        assertFalse(DeepLink.isLoginLink("order/12"))
        assertFalse(DeepLink.isLoginLink("x?ticket=abc"))
        assertFalse(DeepLink.isLoginLink(null))
    }

    @Test fun oneKeyIsNotReadyWithoutACarrierNetwork() {
        var result: Pair<Boolean, String>? = null
        NumberAuthManager.init(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        assertFalse(NumberAuthManager.isReady())
        val activity = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).get()
        // With no mobile network the login callback still fires, reporting false and a message
        // instead of starting the carrier flow.
        NumberAuthManager.login(activity) { ok, msg -> result = ok to msg }
        assertEquals(false to "移动网络未开启", result)
    }
}
