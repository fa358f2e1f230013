/*
 * WalletJobBase gives the wallet and membership job tests shared helpers over the backend State.
 * They read a user under its lock, swipe a paged list until a text appears, subscribe to a plan
 * over the API and read the last membership payment's status. WalletJobsTest seeds balances, pay
 * passwords and payout bindings through Backend, WalletMembership or State directly. It then
 * drives the wallet screens and checks amounts both on screen and in State.
 */
package com.jalralio.esports

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.SubscribeReq
import com.jalralio.esports.core.net.WithdrawReq
import com.jalralio.esports.core.net.apiCall
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.WalletMembership
import stubs.backend.Backend
import stubs.backend.State
import stubs.backend.User
import stubs.backend.m

/** The job tests of the wallet, memberships and info pages, with their helpers. */
abstract class WalletJobBase : JobTest() {
    /**
     * The !! fails the test if the phone has no user.
     */
    fun backendUser(phone: String): User = synchronized(State) { State.userByPhone(phone)!! }

    /**
     * Swipes the page's list up until [text] shows (the list pages in more rows on the way). Each
     * round first swipes back down a little, so the list leaves its end and reaches it again: a page
     * is asked for each time the end comes into view.
     */
    fun scrollUntil(text: String) {
        // Gives up after 15 seconds. Each round's short swipe down of 200 pixels from the centre
        // followed by a full swipe up is what triggers the next page load.
        until(15_000) {
            ui.onNode(hasScrollAction()).performTouchInput { swipeDown(startY = centerY, endY = centerY + 200f) }
            ui.waitForIdle()
            ui.onNode(hasScrollAction()).performTouchInput { swipeUp() }
            !absent(text)
        }
    }

    /** Subscribes [planId] through the stand-in as the member pages do; the order stays unpaid. */
    fun subscribe(planId: Int) = runBlocking { apiCall { ApiClient.service.subscribeMembership(SubscribeReq(planId, "alipay", "app")) } }

    /**
     * Looks up the payment by the last membership pay number for the phone; the !! fails if no
     * such payment was created.
     */
    fun payState(phone: String) = synchronized(State) { State.payments[WalletMembership.lastPayNo(phone, "membership")]!!.status }
}

/** Wallet: the wallet, recharge, withdraw and its records, bill, coupons, pay password and payout settings. */
class WalletJobsTest : WalletJobBase() {

    /**
     * 23 credits of 1 show as 23.00. Scrolling to the end-of-list text requires more than one page
     * to load, and the empty placeholder must never appear.
     */
    @Test fun walletShowsTheBalanceAndPagesItsFlows() {
        val phone = "13740400001"
        repeat(23) { Backend.credit(phone, 1) }
        startAs(phone)
        tab("我的")
        tap("我的钱包")
        see("¥23.00")
        scrollUntil("已经到底了")
        assertTrue(screenText().none { it == "暂无流水" })
    }

    @Test fun rechargeCreatesARequestThatStaysUnpaid() {
        val phone = "13740400002"
        startAs(phone)
        tab("我的")
        tap("充值", exact = true)
        see("余额充值")
        toastAfter("请输入充值金额") { tap("立即充值") }
        type("充值金额", "50")
        tap("立即充值")
        tap("支付宝")
        tap("确认支付 ¥50.00")
        // Waits for the recharge's pay record to exist before reading it, since the pay request is
        // made after the tap returns.
        until { WalletMembership.lastPayNo(phone, "recharge") != null }
        val pay = synchronized(State) { State.payments[WalletMembership.lastPayNo(phone, "recharge")]!! }
        assertEquals(0, pay.status)
        // 50 × 0.006 = 0.30, so the request is for 50.30 while the wallet stays at 0.00 because
        // nothing was paid.
        assertEquals(BigDecimal("50.30"), pay.amount)           // 50 + the 0.6% fee
        assertEquals("0.00", backendUser(phone).balance.m())
    }

    @Test fun withdrawShowsTheRulesMessagesAndRecordsAValidOne() {
        val phone = "13740400003"
        Backend.credit(phone, 50)
        synchronized(State) { backendUser(phone).payPassword = "246810" }
        WalletMembership.bindPayout(phone, "alipay")
        startAs(phone)
        tab("我的")
        tap("提现", exact = true)
        tap("支付宝")
        typeAt(0, "1")
        // Amounts are checked in order: 1 is under the 2.00 minimum and 60 exceeds the 50 balance.
        toastAfter("最低提现 2.00 元") { tap("申请提现") }
        typeAt(0, "60")
        toastAfter("提现金额超过可用余额") { tap("申请提现") }
        typeAt(0, "20")
        // For 20, a 1% fee is 0.20, raised to the 1.00 floor, so 19.00 is received.
        see("-¥1.00"); see("¥19.00")                              // fee 1% but at least 1.00
        tap("申请提现")
        type("6 位数字支付密码", "111111")
        toastAfter("支付密码错误") { tap("确认提现") }
        tap("申请提现")
        type("6 位数字支付密码", "246810")
        tap("确认提现")
        see("提现申请已提交")
        // The full 20 leaves the wallet on submission: 50 − 20 = 30.00.
        assertEquals("30.00", backendUser(phone).balance.m())
        tap("完成")
        tab("我的")
        tap("我的钱包")
        tap("提现记录")
        see("审核中"); see("¥20.00"); see("¥19.00")
    }

    @Test fun withdrawRecordsPageThroughEveryRequest() {
        val phone = "13740400004"
        Backend.credit(phone, 300)
        synchronized(State) { backendUser(phone).payPassword = "135790" }
        WalletMembership.bindPayout(phone, "douyin")
        loginAs(phone)
        // 21 requests of 2.00 to 22.00 add up to 252, which stays within the 300 credited.
        runBlocking { for (i in 0 until 21) apiCall { ApiClient.service.applyWithdraw(WithdrawReq("%d.00".format(2 + i), "douyin", "", "135790")) } }
        launch()
        tab("我的")
        tap("我的钱包")
        tap("提现记录")
        see("¥22.00")                                             // newest first
        // Newest first puts 22.00 at the top and 2.00, the 21st row, on the second page.
        scrollUntil("¥2.00")                                      // the 21st, on page two
    }

    @Test fun billSplitsIncomeAndExpense() {
        val phone = "13740400005"
        Backend.credit(phone, 30)
        // Writes an 8.00 order payment straight onto the user's ledger; the earlier credit shows
        // up as income under the platform adjustment label.
        synchronized(State) { backendUser(phone).move(BigDecimal("-8.00"), "order_pay", "订单支付", "LY0001") }
        startAs(phone)
        tab("我的")
        tap("我的钱包")
        tap("收支明细")
        tap("收入", exact = true)
        // Retried because the filtered page replaces the whole list and the old rows may still be
        // on screen.
        until { absent("订单支付") }                               // the filtered page has replaced the whole list
        see("平台调整")
        tap("支出", exact = true)
        until { absent("平台调整") }
        see("订单支付")
    }

    @Test fun couponsShowByTab() {
        val phone = "13740400006"
        // Marking the new user's first coupon as used by an order moves it from the unused tab to
        // the used tab.
        synchronized(State) { State.userByPhone(phone, create = true)!!.coupons.first().usedOrderId = 1 }
        startAs(phone)
        tab("我的")
        tap("优惠券")
        see("首单满减券")
        assertTrue(absent("新人立减券"))
        tap("已使用")
        see("新人立减券")
        tap("已过期")
        see("暂无优惠券")
    }

    @Test fun payPasswordIsSetThenResetWithTheSmsCode() {
        val phone = "13740400007"
        startAs(phone)
        tab("我的")
        tap("设置", exact = true)
        tap("支付设置")
        tap("支付密码")
        type("请输入 6 位数字", "112233")
        type("请再次输入", "112233")
        toastAfter("支付密码已设置") { tap("确认设置") }
        assertEquals("112233", backendUser(phone).payPassword)
        tap("忘记原密码")
        toastAfter("验证码已发送") { tap("获取验证码") }
        type("短信验证码", Backend.smsCode(phone)!!)
        type("请输入新支付密码", "445566")
        // n = 1 picks the second field with this label on the reset form.
        type("请再次输入", "445566", n = 1)
        toastAfter("支付密码已重置") { tap("确认重置") }
        assertEquals("445566", backendUser(phone).payPassword)
    }

    @Test fun paySettingsShowAndUnbindTheDouyinPayout() {
        val phone = "13740400008"
        WalletMembership.bindPayout(phone, "douyin")
        startAs(phone)
        tab("我的")
        tap("设置", exact = true)
        tap("支付设置")
        see("已绑定")
        tap("抖音", exact = true)
        toastAfter("已解绑抖音") { tap("确认解绑", exact = true) }
        // Unbinding stores bind_douyin_pay as false in the user's data rather than removing the
        // key.
        assertEquals(false, backendUser(phone).data["bind_douyin_pay"])
        tap("平台钱包功能服务协议")
        see("一、服务内容")
    }
}
