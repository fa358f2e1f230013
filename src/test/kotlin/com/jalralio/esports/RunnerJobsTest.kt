/*
 * Drives the runner side of the app end to end through JobTest's Compose helpers, with the
 * in-process Backend and State as the server. Each test seeds State first, by approving a runner,
 * crediting a wallet or publishing an order over the API, and only then starts MainActivity as
 * that phone. It then taps through the hall, workbench, deposit, profile or certificate screens.
 * It waits on a toast or on screen text before reading State under its lock, so each check runs
 * after the app's request has landed. The private helpers share one order: publish leaves the
 * customer logged in, and runner then starts the activity as the runner.
 */
package com.jalralio.esports

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.CreatePayReq
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.str
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.Backend
import stubs.backend.State
import stubs.backend.approveRunner
import stubs.backend.ints

/** Runner: the order hall, grabbing an order, the runner workbench, profile, deposit and certificates. */
class RunnerJobsTest : JobTest() {
    /**
     * Reads under the State monitor like every other State read here; the !! fails the test if no
     * user has that phone.
     */
    private fun uid(phone: String) = synchronized(State) { State.userByPhone(phone)!!.id }

    /** A customer publishes an order and pays it through the pay channel (the test marks it paid). */
    private fun publish(customer: String, gameId: Int, serverId: Int, requirement: String, deposit: Int = 0): Int = runBlocking {
        loginAs(customer)
        // Runs as the customer logged in on the line above, because createOrder belongs to that
        // session. Price goes as the string "50" and the deposit goes nested under extra as
        // safety_deposit.
        val o = apiCall {
            ApiClient.service.createOrder(jsonBody("game_id" to gameId, "server_id" to serverId, "price_amount" to "50",
                "deadline_hours" to 24, "game_account" to "号主", "contact_phone" to customer, "requirement" to requirement,
                "extra" to jsonBody("safety_deposit" to deposit)))
        }
        // The pay request is made for the new order and then settled directly in the backend by
        // its request_no. assertTrue stops the test if markPaid refuses, so later hall checks
        // never run on an unpaid order.
        val pay = apiCall { ApiClient.service.createPay(CreatePayReq(o.int("order_id"))) }
        assertTrue(Backend.markPaid(pay.str("request_no")))
        // Being the block's last expression, the id becomes runBlocking's result and so publish's
        // return value.
        o.int("order_id")
    }

    /**
     * With no games given the runner is approved for game 1 only, so runner(phone) and
     * runner(phone, 1) are the same call.
     */
    private fun runner(phone: String, vararg games: Int): ActivityScenario<MainActivity> {
        Backend.approveRunner(phone, games.toList().ifEmpty { listOf(1) })
        return startAs(phone)
    }

    private fun tapLast(text: String) {
        // Takes the last match so that a dialog's confirm button wins over an earlier node with
        // the same text. The scroll is tried and any failure ignored, since some nodes sit outside
        // a scrollable parent. The idle wait lets the next check see the click's result.
        ui.onAllNodesWithText(text, useUnmergedTree = true).onLast().apply { runCatching { performScrollTo() } }.performClick()
        ui.waitForIdle()
    }

    /** Hands two picked pictures back to the image picker, as the system picker would. */
    private fun pickTwoImages() {
        // The same try-scroll-then-click as tapLast, on the add-picture button. pickPictures then
        // answers the picker with two PNGs, which is what the certificate forms require.
        ui.onNodeWithContentDescription("添加图片").apply { runCatching { performScrollTo() } }.performClick()
        pickPictures(png("shot1"), png("shot2"))
    }

    /**
     * Waiting for the workbench footer text means callers start on a loaded screen rather than on
     * a half-built one.
     */
    private fun openWorkbench() {
        tab("我的")
        tap("接单工作台")
        see("工作台模块随平台规则持续完善")
    }

    /**
     * Two orders in different games: choosing the second game's chip hides the first game's order,
     * and the all chip brings it back.
     */
    @Test fun hallListsPublishedOrdersAndFiltersByGame() {
        publish("13750500001", 1, 11, "A5大厅王者单")
        publish("13750500001", 2, 21, "A5大厅英雄联盟单")
        runner("13750500002")
        tab("接单")
        see("A5大厅王者单"); see("A5大厅英雄联盟单")
        tap("英雄联盟", exact = true)
        see("A5大厅英雄联盟单")
        // Retried because the hall reloads after the chip tap and the old row can linger for a
        // frame.
        until { absent("A5大厅王者单") }
        tap("全部", exact = true)
        see("A5大厅王者单")
    }

    @Test fun grabbingAnOrderMovesItToTheRunner() {
        val id = publish("13750500003", 3, 31, "A5抢单测试单")
        val phone = "13750500004"
        runner(phone, 3)
        tab("接单")
        tap("A5抢单测试单")
        see("接单须知")
        tap("立即抢单")
        // The confirm button sits in a dialog whose label can also match elsewhere, hence tapLast.
        // The success toast is the signal that the grab request finished.
        toastAfter("接单成功，请在「我的订单」中查看") { tapLast("确认接单") }
        val o = synchronized(State) { State.orders[id]!! }
        assertEquals(uid(phone), o.runnerId)
        // The order must now carry status 8 together with the runner's id.
        assertEquals(8, o.status)
        see("接单大厅")
        until { absent("A5抢单测试单") }
    }

    /**
     * Going online is refused twice in turn: first for lacking a locked cooperation choice, then
     * for lacking 100 in deposit. Paying from an empty wallet is refused before any money moves.
     */
    @Test fun goingOnlineWaitsForCooperationAndDeposit() {
        val phone = "13750500005"
        runner(phone)
        openWorkbench()
        toastAfter("请先在「合作方式」中选择合作方式，选择后方可上线接单") { tap("上线接单") }
        tap("合作方式", exact = true)
        tap("选择灵活合作")
        tap("确认并锁定")
        see("已锁定")
        toastAfter("可用保证金不足 ¥100.00，请先缴纳保证金后再上线") { tap("上线接单") }
        tap("保证金", exact = true)
        type("输入缴纳金额", "100")
        tapLast("缴纳保证金")
        see("余额不足")                                     // the wallet is empty: refused before paying
        tap("知道了")
        assertEquals(0, synchronized(State) { State.userByPhone(phone)!!.deposit.signum() })
        Backend.credit(phone, 150)
        // Leaves and reopens the workbench after the credit so that the next deposit attempt
        // starts on a fresh screen.
        systemBack(); openWorkbench()
        tap("保证金", exact = true)
        type("输入缴纳金额", "100")
        toastAfter("缴纳成功") { tapLast("缴纳保证金") }
        see("钱包余额缴纳"); see("¥100.00")
        toastAfter("已上线") { tap("上线接单") }                    // the switch flips first, the stand-in answers after
        see("接单中")
        val u = synchronized(State) { State.userByPhone(phone)!! }
        // 150 credited minus 100 paid leaves 50. compareTo ignores scale, so 50 and 50.00 count as
        // equal.
        assertEquals(0, u.balance.compareTo(BigDecimal(50)))
        // The runner's availability flag is stored and compared as the string "true".
        assertTrue(u.runner.str("is_available") == "true")
    }

    /**
     * Runs the same phone as a plain customer first and then as an approved runner. It checks that
     * only the approved runner gets the level tab and the online switch, and that the route
     * argument picks the tab that opens.
     */
    @Test fun workbenchTabsFollowTheUsersStanding() {
        val phone = "13750500010"
        startAs(phone)
        openWorkbench()                                       // a customer: the apply tabs, no online switch
        see("主页资料"); see("合作方式")
        assertTrue(absent("陪玩等级")); assertTrue(absent("上线接单"))
        Backend.approveRunner(phone)
        go(Routes.runnerWorkbench("deposit"))                 // approved: every tab, opened on the one asked for
        see("保证金账本"); see("陪玩等级"); see("上线接单")
        tap("陪玩等级", exact = true)                          // the level table and the assessment text
        see("等级说明"); see("S 级"); see("考核将按「游戏理解 + 游戏技术 + 考核游戏数量」综合评定")
    }

    @Test fun workbenchSavesProfileLinksCompanionAndCertificate() {
        val phone = "13750500006"
        runner(phone, 1)
        openWorkbench()
        type("主页简介", "A5 打野专精")
        toastAfter("已保存，主页已更新") { tap("保存主页") }
        // onNode needs exactly one match, so this relies on the companion switch being the page's
        // only toggleable node.
        ui.onNode(isToggleable()).apply { runCatching { performScrollTo() } }.performClick()
        type("陪玩价格", "20")
        // A price of 20 is under the 25.00 hourly minimum, so it is refused; 36 is accepted and
        // stored formatted as "36.00".
        toastAfter("陪玩价格不能低于最低时薪 ¥25.00/小时") { tap("保存陪玩服务") }
        type("陪玩价格", "36")
        toastAfter("陪玩服务已保存") { tap("保存陪玩服务") }
        tap("账号绑定")
        type("虎牙 主页链接", "https://huya.example/a5")
        toastAfter("已保存，主页已更新") { tap("保存链接") }
        tap("认证", exact = true)
        see("未提交")
        type("游戏账号", "星河A5")
        type("段位分", "1800")
        pickTwoImages()
        toastAfter("认证已保存") { tap("保存认证") }
        val r = synchronized(State) { State.userByPhone(phone)!!.runner }
        assertEquals("A5 打野专精", r.str("intro"))
        assertEquals("36.00", r.obj("companion").str("price"))
        systemBack(); openWorkbench()                              // shown again from the stand-in
        see("A5 打野专精"); see("36.00")
        tap("账号绑定"); see("https://huya.example/a5")
        tap("认证", exact = true); see("待审核"); see("星河A5"); see("1800")
        val shots = runBlocking { apiCall { ApiClient.service.myGameCerts() } }.toString()
        // Counts the uploaded-file paths in the raw certificate answer: one per picked picture,
        // two in all.
        assertEquals(2, Regex("/files/game_").findAll(shots).count())
    }

    /**
     * Sequence on the deposit page: paying 80 from a zero wallet is refused, then after crediting
     * 80 it succeeds. The refund request then moves the 80 back, leaving balance 80 and deposit 0.
     */
    @Test fun depositPageRefusesShortBalanceThenPaysAndRefunds() {
        val phone = "13750500007"
        runner(phone)
        go("runner/deposit")
        see("保证金钱包")
        type("缴纳金额", "80")
        toastAfter("余额不足，请先充值") { tap("确认缴纳") }
        Backend.credit(phone, 80)
        toastAfter("保证金缴纳成功") { tap("确认缴纳") }
        see("¥80.00"); see("缴纳保证金")
        toastAfter("已申请退回保证金") { tap("申请退回") }
        see("退回余额")
        val u = synchronized(State) { State.userByPhone(phone)!! }
        assertEquals(0, u.balance.compareTo(BigDecimal(80)))
        assertEquals(0, u.deposit.signum())
    }

    /**
     * typeAt indexes the page's text fields in on-screen order: nickname, intro, work time, then
     * the chat id.
     */
    @Test fun runnerProfileSavesNicknameIntroAndOrderSettings() {
        val phone = "13750500008"
        runner(phone)
        go("runner/profile")
        see("资料编辑")
        see("擅长游戏")
        typeAt(0, "A5小鹿")
        typeAt(1, "擅长辅助")
        tap("原神", exact = true)
        typeAt(2, "每天 20:00-24:00")
        typeAt(3, "a5wechat")
        ui.onNode(isToggleable()).apply { runCatching { performScrollTo() } }.performClick()
        tap("保存", exact = true)
        // The edit title disappearing shows that the save finished and the page closed; only then
        // is State read.
        until { ui.onAllNodesWithText("资料编辑").fetchSemanticsNodes().isEmpty() }              // saved, back where it came from
        val u = synchronized(State) { State.userByPhone(phone)!! }
        assertEquals("A5小鹿", u.nickname)
        assertEquals("擅长辅助", u.runner.str("intro"))
        assertEquals("每天 20:00-24:00", u.runner.str("work_time"))
        assertEquals("a5wechat", u.runner.str("wechat"))
        // The runner was approved for game 1 by default, and the chip tapped earlier adds game 4,
        // giving [1, 4].
        assertEquals(listOf(1, 4), u.runner.ints("game_ids"))
        // The single toggle on the page was flipped off, so accept_grab is stored as false.
        assertEquals(false, u.runner.bool("accept_grab"))
        go("runner/profile")
        see("A5小鹿"); see("擅长辅助")
    }

    @Test fun gameCertPageSavesACertificateWithScreenshots() {
        val phone = "13750500009"
        runner(phone)
        go("runner/certs")
        see("游戏认证")
        tap("英雄联盟", exact = true)
        type("请输入段位分", "66")
        type("星河小将", "A5召唤师")
        // Saving without screenshots is refused with a toast asking for two; the same save
        // succeeds once two are picked.
        toastAfter("请上传 2 张当前赛季战绩截图") { tap("保存认证") }
        pickTwoImages()
        toastAfter("认证信息已保存") { tap("保存认证") }
        see("待审核"); see("A5召唤师")
    }
}
