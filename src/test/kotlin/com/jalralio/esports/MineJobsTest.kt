/*
 * Drives the Mine tab and its settings screens through the UI and checks both the screens and the
 * stub backend's State, always reading users under the State lock. settings opens the settings
 * page for a phone and waits for its account row, so many tests start from there. homeTap reaches
 * entries on the scrolling home feed. Several tests change backend data directly, such as a credit
 * change or a realname approval, then wait for the UI to show it, advancing the main looper's
 * clock where the screen waits.
 */
package com.jalralio.esports

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.backend.AccountSettings
import stubs.backend.Backend
import stubs.backend.State
import stubs.backend.User
import stubs.backend.creditChange

/** Mine: the Mine tab, profiles and following, settings, account security, legal pages, privacy and minors. */
class MineJobsTest : JobTest() {

    /**
     * The !! throws if no user has this phone.
     */
    private fun user(phone: String): User = synchronized(State) { State.userByPhone(phone)!! }
    /**
     * Scrolls the home feed to [text] and runs its click action, in one go: the feed still grows
     * above it while its parts load, which can move it out of the composed rows again.
     */
    private fun homeTap(text: String) {
        // Retries scroll and click as one unit until both succeed; a failure in either is caught
        // and tried again.
        until {
            runCatching {
                // The first scrollable node is taken as the home feed.
                ui.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))
                // onLast picks the last clickable match if the text appears more than once; the
                // click is sent as a semantics action, not a touch.
                ui.onAllNodes(hasText(text) and hasClickAction()).onLast().performSemanticsAction(SemanticsActions.OnClick)
            }.isSuccess
        }
        ui.waitForIdle()
    }
    private fun settings(phone: String) { startAs(phone); tab("我的"); tap("设置", exact = true); see("账号与安全") }

    @Test fun mineShowsTheUserAndItsShortcutsOpen() {
        startAs("13789000001"); tab("我的")
        // The shown ID is the user's id plus 100000; in these tests the default nickname ends in
        // the phone's last four digits.
        see("用户0001"); see("ID ${100000 + user("13789000001").id}"); see("¥0.00")
        tap("我的数据"); see("我发起的订单"); back()
        tap("优惠券"); see("新人立减券"); back()
        tap("设置", exact = true); see("个性化推送与服务")
    }

    @Test fun myDataShowsOrderStats() {
        startAs("13789000002"); tab("我的")
        tap("我的数据")
        see("我发起的订单"); see("开通接单后")
    }

    @Test fun recommendedRunnersOpenTheRunnerPage() {
        startAs("13789000003")
        homeTap("达人推荐"); homeTap("查看全部")
        see("排序方式"); tap("夜行者")
        see("职业选手"); see("关注", exact = true)
    }

    @Test fun runnerPageFollowsTheRunner() {
        val phone = "13789000004"
        startAs(phone)
        homeTap("达人推荐"); homeTap("小鹿酱")
        tap("关注", exact = true)
        toast("已关注，下单时可指定 TA")
        see("已关注", exact = true)
        // Following 小鹿酱 stores runner id 1002 in the user's following list.
        assertTrue(1002 in user(phone).following)
    }

    @Test fun followedRunnerIsListedUnderFollowing() {
        startAs("13789000005")
        homeTap("达人推荐"); homeTap("夜行者"); tap("关注", exact = true); see("已关注", exact = true)
        back(); tab("我的"); tap("用户0005")
        see("个人主页"); tap("关注", exact = true)
        see("我的关注"); tap("夜行者")
        see("已关注", exact = true)
    }

    @Test fun profileHomeShowsTheUserAndCredit() {
        startAs("13789000006"); tab("我的"); tap("用户0006")
        see("个人主页"); see("荣誉勋章"); see("已注册 1 天")
        see("信用分"); see("100"); see("优秀")
    }

    @Test fun creditPageShowsTheScoreBandAndItsLog() {
        val phone = "13789000016"
        startAs(phone)
        // A -12 change from the score of 100 leaves 88, which falls in the 良好 band (75-89 in
        // MineRulesTest).
        synchronized(State) { creditChange(user(phone), -12, "恶意取消订单") }
        tab("我的"); tap("信用分")
        see("我的信用分"); see("88", exact = true); see("良好")
        see("恶意取消订单"); see("-12", exact = true)
    }

    @Test fun profileEditIsSavedAndShownOnTheProfile() {
        val phone = "13789000007"
        startAs(phone); tab("我的"); tap("用户0007"); tap("编辑资料")
        type("用户0007", "峡谷新人")
        type("介绍一下自己", "只打排位")
        tap("（未选择）"); tap("永恒钻石")
        tap("保存", exact = true)
        see("个人主页"); see("峡谷新人"); see("只打排位")
        val u = user(phone)
        assertEquals("峡谷新人", u.nickname)
        // The rank is stored as a JSON string, so its toString carries quotes; 永恒钻石 is stored as
        // diamond.
        assertEquals("\"diamond\"", u.profile["game_rank"].toString())
    }

    @Test fun settingsClosesTheAccount() {
        val phone = "13789000008"
        settings(phone)
        tap("注销账号"); tap("确认注销")
        see("获取验证码")
        val u = user(phone)
        // Closing sets closed_at and removes all of the user's tokens.
        assertTrue(u.data["closed_at"] != null)
        assertFalse(synchronized(State) { State.tokens.containsValue(u.id) })
        // The same phone can't log in again.
        agree()
        typeAt(0, phone)
        toastAfter("验证码已发送") { tap("获取验证码") }
        // Uses the code the backend issued, so the refusal comes from the closed account and not
        // from a wrong code.
        typeAt(1, Backend.smsCode(phone)!!)
        toastAfter("该账号已注销，无法登录") { tap("登 录") }
        assertFalse(synchronized(State) { State.tokens.containsValue(u.id) })
    }

    @Test fun cacheCleanMeasuresAndFreesTheCaches() {
        // Seeds 2048 and 5120 bytes, which the page must show as 2 KB and 5 KB.
        val chat = File(app.cacheDir, "chat_images/a.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048)) }
        val order = File(app.cacheDir, "order_images/b.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(5120)) }
        settings("13789000009")
        tap("清理缓存")
        see("2 KB"); see("5 KB")
        tap("清理选中缓存")
        // The clean deletes both files, after which the total shown is 0 B.
        until { !chat.exists() && !order.exists() }
        see("0 B")
    }

    @Test fun phoneChangeChecksTheSmsCode() {
        val phone = "13789000010"; val newPhone = "13789000110"
        settings(phone); tap("账号与安全")
        tap("手机号", exact = true)
        type("新手机号", newPhone); tap("获取验证码")
        toast("验证码已发送")
        type("短信验证码", "000000"); tap("确认换绑")
        toast("验证码错误或已失效")
        // The code field is addressed by the wrong code it still holds; the real code is then read
        // from the backend for the new number.
        type("000000", Backend.smsCode(newPhone)!!); tap("确认换绑")
        toast("手机号已更换")
        // The user is now found under the new phone number.
        assertEquals(newPhone, user(newPhone).phone)
    }

    @Test fun aLoginDeviceCanBeRevoked() {
        val phone = "13789000011"
        // A second session; revoking the other device must remove this token.
        val other = loginAs(phone)
        settings(phone); tap("账号与安全")
        tap("登录设备管理")
        see("本机"); see("未知设备")
        tap("退出", exact = true)
        toast("已退出该设备")
        assertFalse(synchronized(State) { other in State.tokens })
    }

    @Test fun eachLegalPageOpensWithItsText() {
        settings("13789000012")
        // Each pair is a row label and a text its page must show; back() returns to settings
        // between pages.
        listOf(
            "用户协议" to "一、总则", "隐私政策" to "一、引言", "隐私政策简明版" to "我们收集什么",
            "资质证照" to "运营主体", "应用权限" to "权限说明", "个人信息收集清单" to "账号与登录",
            "第三方信息共享清单" to "共享说明", "个人信息管理" to "如何修改", "开源软件声明" to "主要开源组件",
        ).forEach { (row, text) -> tap(row, exact = true); see(text); back() }
        tap("支付设置"); tap("平台钱包功能服务协议"); see("一、服务内容")
    }

    @Test fun pushPreferencesPersist() {
        val phone = "13789000013"
        settings(phone); tap("个性化推送与服务")
        see("达人个性化推送")
        // The fourth toggle is the runner push setting; switching it off stores 0 under
        // runner_personalized.
        ui.onAllNodes(isToggleable())[3].performClick(); ui.waitForIdle()
        assertEquals(0, user(phone).pushPrefs["runner_personalized"])
        // Reopening the page must read the saved off state back.
        back(); tap("个性化推送与服务"); see("达人个性化推送")
        ui.onAllNodes(isToggleable())[3].assertIsOff()
    }

    @Test fun youthModeNeedsItsSixDigitPassword() {
        val phone = "13789000014"
        settings(phone); tap("未开启")
        ui.onAllNodes(isToggleable())[0].performClick()
        // With five digits the confirm button stays disabled.
        see("设置六位保护密码"); typeAt(0, "12345")
        ui.onNodeWithText("确认开启").assertIsNotEnabled()
        // 12a3456789 is stored as 123456: the letter is dropped and the digits are cut to six.
        typeAt(0, "12a3456789"); tap("确认开启")
        see("✓ 已开启未成年人模式")
        assertEquals(1, user(phone).minorMode); assertEquals("123456", user(phone).minorPassword)
        ui.onAllNodes(isToggleable())[0].performClick()
        // A wrong password is refused and minor mode stays 1.
        see("输入保护密码"); typeAt(0, "654321"); tap("确认关闭")
        toast("密码错误")
        assertEquals(1, user(phone).minorMode)
    }

    @Test fun realnameWaitsForTheFaceCheck() {
        val phone = "13789000015"
        settings(phone); tap("未认证")
        type("真实姓名", "张三"); type("身份证号", "11010119900307001X"); type("手机号", phone)
        tap("去支付宝完成人脸认证")
        see("正在等待人脸核验结果")
        // Three seconds on the main looper pass with no result; status stays 0 until passRealname.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); ui.waitForIdle()
        assertEquals(0, user(phone).realnameStatus)
        AccountSettings.passRealname(user(phone).id)
        // Polls for up to 10 seconds, advancing the looper each round so the screen's wait can
        // run.
        until(10_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); user(phone).realnameStatus == 1 }
        see("已认证")
        back(); tap("设置", exact = true); tap("账号与安全"); tap("已认证")
        see("姓名：*三"); see("证件：1****************X")       // masked from what was entered
    }
}
