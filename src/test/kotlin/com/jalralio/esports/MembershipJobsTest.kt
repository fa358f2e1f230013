/*
 * Exercises buying a membership through the UI and checks each result against the stub backend. A
 * purchase through an outside channel stays unpaid (payState 0, not a member) until
 * Backend.markPaid confirms its pay number. A wallet purchase is refused on an empty balance and
 * completes at once once funds are credited. The remaining tests seed orders with subscribe and
 * markPaid before launch, then read the purchase records and benefit cards.
 */
package com.jalralio.esports

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.WalletMembership
import stubs.backend.Backend

/** Memberships: the membership centre, buying a runner / publisher membership, rules, purchase records, benefit cards. */
class MembershipJobsTest : WalletJobBase() {

    @Test fun subscribingLeavesTheMembershipUnpaidUntilPaid() {
        val phone = "13741000001"
        startAs(phone)
        tab("我的")
        tap("最低 ¥")
        see("接单季卡"); see("发单月卡")
        tap("发单月卡")
        tap("立即开通 ¥5.00")
        tap("支付宝")
        tap("确认支付 ¥5.00")
        // Waits until the backend has recorded a membership pay number, so the order exists before
        // its state is checked; markPaid needs that number later.
        until { WalletMembership.lastPayNo(phone, "membership") != null }
        assertEquals(0, payState(phone))
        assertFalse(backendUser(phone).isMember)
        tap("充值记录")
        see("待支付")
        // Confirming the payment on the backend is what turns isMember on; back() returns to the
        // page so it can show 已开通.
        assertTrue(Backend.markPaid(WalletMembership.lastPayNo(phone, "membership")!!))
        back()
        see("已开通")
        assertTrue(backendUser(phone).isMember)
    }

    @Test fun runnerMembershipFromTheWalletIsRefusedShortThenOpensAtOnce() {
        val phone = "13741000002"
        startAs(phone)
        tab("我的")
        tap("接单会员")
        see("接单月卡")
        // The 90-day plan, from the wallet: an empty one is refused.
        toastAfter("余额不足，请充值或选择其他支付方式") { tap("开通会员"); tap("确认支付 ¥78.00") }
        see("未开通")
        assertFalse(backendUser(phone).isMember)
        Backend.credit(phone, 100)
        tap("开通会员"); tap("确认支付 ¥78.00")
        see("已开通")
        assertTrue(backendUser(phone).isMember)
        // 100 credited minus the 78.00 plan leaves 22.00. BigDecimal equality depends on scale, so
        // setScale(2) makes the balance compare equal to "22.00".
        assertEquals(BigDecimal("22.00"), backendUser(phone).balance.setScale(2))
        assertEquals(1, payState(phone))
    }

    @Test fun rulesOpenFromTheMembershipCentre() {
        startAs("13741000003")
        tab("我的")
        tap("最低 ¥")
        tap("说明", exact = true)
        see("会员权益说明")
    }

    @Test fun purchaseRecordsListPaidAndUnpaidOrders() {
        val phone = "13741000004"
        loginAs(phone)
        // Per the records checked below, plan 1 is 接单月卡 and plan 4 is 发单季卡; only the first is
        // marked paid, so the second stays 待支付.
        subscribe(1)
        Backend.markPaid(WalletMembership.lastPayNo(phone, "membership")!!)
        subscribe(4)
        // The app is started only after the orders are seeded through the API, so the screens read
        // them from the backend.
        launch()
        tab("我的")
        tap("发单会员")
        tap("开通记录")
        see("接单月卡"); see("已开通")
        see("发单季卡"); see("待支付")
    }

    @Test fun benefitCardsShowByTab() {
        val phone = "13741000005"
        loginAs(phone)
        subscribe(3)
        Backend.markPaid(WalletMembership.lastPayNo(phone, "membership")!!)      // a paid membership grants the cards
        launch()
        tab("我的")
        tap("权益卡")
        see("提现手续费减免卡"); see("可抵扣 2.00 元手续费")
        tap("已过期")
        see("暂无权益卡")
    }
}
