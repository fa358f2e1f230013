package com.jalralio.esports

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.A4
import stubs.backend.Backend

/** A10: membership centre, buying a runner / publisher membership, rules, purchase records, benefit cards. */
class A10JobsTest : A4JobBase() {

    @Test fun subscribingLeavesTheMembershipUnpaidUntilPaid() {
        val phone = "13741000001"
        startAs(phone)
        openMine()
        press("最低 ¥")
        see("接单季卡"); see("发单月卡")
        press("发单月卡")
        press("立即开通 ¥5.00")
        press("支付宝")
        press("确认支付 ¥5.00")
        ui.waitUntil(8_000) { A4.lastPayNo(phone, "membership") != null }
        assertEquals(0, payState(phone))
        assertFalse(backendUser(phone).isMember)
        press("充值记录")
        see("待支付")
        assertTrue(Backend.markPaid(A4.lastPayNo(phone, "membership")!!))
        goBack()
        see("已开通")
        assertTrue(backendUser(phone).isMember)
    }

    @Test fun runnerMembershipPageOrdersThePreselectedPlan() {
        val phone = "13741000002"
        startAs(phone)
        openMine()
        press("接单会员")
        see("接单月卡")
        toasts("会员订单已创建，待支付") { press("开通会员"); press("确认支付 ¥78.00") }   // the 90-day plan, from the wallet
        see("未开通")
        assertEquals(0, payState(phone))
        assertFalse(backendUser(phone).isMember)
    }

    @Test fun rulesOpenFromTheMembershipCentre() {
        startAs("13741000003")
        openMine()
        press("最低 ¥")
        press("说明", exact = true)
        see("会员权益说明")
    }

    @Test fun purchaseRecordsListPaidAndUnpaidOrders() {
        val phone = "13741000004"
        loginAs(phone)
        subscribe(1)
        Backend.markPaid(A4.lastPayNo(phone, "membership")!!)
        subscribe(4)
        launch()
        openMine()
        press("发单会员")
        press("开通记录")
        see("接单月卡"); see("已开通")
        see("发单季卡"); see("待支付")
    }

    @Test fun benefitCardsShowByTab() {
        val phone = "13741000005"
        loginAs(phone)
        subscribe(3)
        Backend.markPaid(A4.lastPayNo(phone, "membership")!!)      // a paid membership grants the cards
        launch()
        openMine()
        press("权益卡")
        see("提现手续费减免卡"); see("可抵扣 2.00 元手续费")
        press("已过期")
        see("暂无权益卡")
    }
}
