package com.jalralio.esports

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.ImagesReq
import com.jalralio.esports.core.net.PayPasswordReq
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.WalletPayReq
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.jsonBody
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import stubs.backend.State
import stubs.backend.disputes

/** Jobs on my orders through MainActivity: the order tab and detail, paying, the service flow, review and dispute. */
class MyOrdersJobsTest : JobTest() {
    private val api get() = ApiClient.service
    private fun <T> call(block: suspend () -> ApiEnvelope<T>): T = runBlocking { apiCall(block) }
    private val runnerPhone = "13900000002"

    /** Places an order as the logged-in user, in the shape the confirm page sends. */
    private fun placeOrder(requirement: String): Int = call {
        api.createOrder(jsonBody("game_id" to 1, "server_id" to 11, "service_type" to 1, "service_type_id" to 111,
            "price_amount" to "30.00", "deadline_hours" to 24, "game_account" to "夜雨", "login_method" to "scan",
            "contact_phone" to "13800001111", "requirement" to requirement))
    }.int("id")

    /** A new customer with pay password 123456 and an order paid from a credited wallet; the runner has taken it. */
    private fun takenOrder(phone: String, requirement: String): Int {
        loginAs(phone)
        val id = placeOrder(requirement)
        if (State.userByPhone(phone)!!.payPassword == null) call { api.setPayPassword(PayPasswordReq("123456")) }
        Backend.credit(phone, 100)
        call { api.payByWallet(WalletPayReq(id, pay_password = "123456")) }
        loginAs(runnerPhone)
        call { api.runnerAccept(id) }
        return id
    }

    private fun runnerImages(): ImagesReq = runBlocking { ImagesReq(Uploader.uploadAll(app, listOf(png("a3-a"), png("a3-b"))).map { it.key }) }

    private fun shown(t: String) = ui.onAllNodesWithText(t, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun openOrder(requirement: String, asRunner: Boolean = false) {
        tab("订单")
        // The tab's first load ends before the role switches, so its answer can't land after the switch's.
        until { shown("共 ") || shown("暂无订单") }
        if (asRunner) tap("我接的单")
        tap(requirement)
        see("订单详情")
        see("要求", exact = true)
    }

    /** Scrolls the page's lazy list until a node matching [m] is composed. */
    private fun reveal(m: SemanticsMatcher) {
        ui.waitForIdle()
        val lists = ui.onAllNodes(hasScrollToNodeAction())
        for (i in 0 until lists.fetchSemanticsNodes().size) {
            if (runCatching { lists[i].performScrollToNode(m) }.isSuccess) break
        }
        ui.waitForIdle()
    }

    /** Taps [text] in the order page, scrolling its list to it first. */
    private fun tapIn(text: String) { reveal(hasText(text)); tap(text, exact = true) }

    /** Picks two images in the system picker the image grid opens. */
    private fun pickTwoImages() {
        reveal(hasContentDescription("添加图片"))
        ui.onAllNodesWithContentDescription("添加图片")[0].performClick()
        ui.waitForIdle()
        pickPictures(png("a3-c"), png("a3-d"))
    }

    @Test fun placedOrderShowsInTabAndDetail() {
        loginAs("13700030001")
        placeOrder("A3 订单列表与详情")
        launch()
        tab("订单")
        see("A3 订单列表与详情")
        see("¥30.00")
        tap("A3 订单列表与详情")
        see("待支付")
        see("去支付")
        see("订单金额")
    }

    @Test fun walletPayRefusesThenSucceeds() {
        val phone = "13700030002"
        loginAs(phone)
        val id = placeOrder("A3 余额支付")
        call { api.setPayPassword(PayPasswordReq("123456")) }
        launch()
        openOrder("A3 余额支付")
        tapIn("去支付")
        tap("确定支付")
        see("（余额不足）")
        tap("确认支付")
        toast("余额不足，请选择其他支付方式", 20_000)

        Backend.credit(phone, 100)
        systemBack()
        tapIn("去支付")
        tap("确定支付")
        tap("确认支付")
        type("6 位支付密码", "111111")
        tap("确定", exact = true)
        toast("支付密码错误", 20_000)
        assertEquals(0, State.orders[id]!!.status)

        tap("确定支付")
        tap("确认支付")
        type("6 位支付密码", "123456")
        tap("确定", exact = true)
        // Paid: the app opens the order, now waiting for a runner.
        see("待接单", timeoutMs = 20_000)
        assertEquals(1, State.orders[id]!!.status)
        assertEquals("70.00", State.userByPhone(phone)!!.balance.setScale(2).toPlainString())
    }

    @Test fun channelPayStaysUnpaidUntilMarked() {
        loginAs("13700030003")
        val id = placeOrder("A3 渠道支付")
        launch()
        openOrder("A3 渠道支付")
        tapIn("去支付")
        tap("确定支付")
        tap("支付宝")
        tap("确认支付")
        var opened: Intent? = null
        until { onApp { opened = opened ?: shadowOf(it).nextStartedActivity }; opened != null }
        assertTrue(opened!!.dataString!!.contains("/pay/cashier/"))
        val payment = State.payments.values.last { it.bizId == id }
        assertEquals(0, payment.status)
        assertEquals(0, State.orders[id]!!.status)
        see("收银台")
        // Only the test's own call marks it paid; a later poll (every 3 s) then opens the paid order.
        Backend.markPaid(payment.requestNo)
        until(10_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); shown("待接单") }
        assertEquals(1, State.orders[id]!!.status)
    }

    @Test fun runnerAndCustomerMoveTheOrder() {
        val customer = "13700030004"
        val id = takenOrder(customer, "A3 服务流程")
        val order = State.orders[id]!!

        relaunchAs(runnerPhone)
        openOrder("A3 服务流程", asRunner = true)
        pickTwoImages()
        tapIn("上传首图")
        see("首图已上传，等待发单人确认开局")
        assertEquals(2, order.startImages.size)

        relaunchAs(customer)
        openOrder("A3 服务流程")
        tapIn("确认开局")
        see("进行中")
        assertEquals(2, order.status)

        relaunchAs(runnerPhone)
        openOrder("A3 服务流程", asRunner = true)
        pickTwoImages()
        tapIn("提交完单图")
        see("完单图已提交，等待发单人验收")
        assertEquals(3, order.status)

        val before = State.users[order.runnerId]!!.balance
        relaunchAs(customer)
        openOrder("A3 服务流程")
        tapIn("确认验收")
        see("订单已完成结算")
        assertEquals(4, order.status)
        assertEquals(before + order.payoffAmount, State.users[order.runnerId]!!.balance)
    }

    @Test fun reviewAndDisputeAreSavedAndShown() {
        val customer = "13700030005"
        val done = takenOrder(customer, "A3 待评价")
        runnerImages().let { call { api.runnerStartImages(done, it) } }
        loginAs(customer); call { api.confirmStart(done) }
        loginAs(runnerPhone); runnerImages().let { call { api.runnerComplete(done, it) } }
        loginAs(customer); call { api.confirmOrder(done) }
        val serving = takenOrder(customer, "A3 纠纷单")
        runnerImages().let { call { api.runnerStartImages(serving, it) } }
        loginAs(customer); call { api.confirmStart(serving) }

        launch()
        openOrder("A3 待评价")
        tapIn("评价")
        tap("提交评价")
        toast("请先选择评分", 20_000)
        // The stars follow the top bar's back button among the clickable nodes.
        ui.onAllNodes(hasClickAction())[5].performClick()
        type("说说本次合作的感受", "打得很稳，沟通及时")
        tap("提交评价")
        until { State.reviews.any { it.int("order_id") == done } }
        assertEquals(5, State.reviews.last { it.int("order_id") == done }.int("score"))
        // Submitting returns to the order; its review entry now shows the saved review.
        tapIn("评价")
        see("我的评价")
        see("打得很稳，沟通及时")

        systemBack()
        systemBack()
        openOrder("A3 纠纷单")
        tapIn("仲裁申请")
        type("请描述问题", "打手中途换人")
        tap("提交", exact = true)
        toast("纠纷已提交", 20_000)
        see("纠纷中")
        val dispute = disputes.values.last { it.orderId == serving }
        assertEquals("打手中途换人", dispute.reason)

        tapIn("查看纠纷")
        see("纠纷详情")
        see("打手中途换人")
        type("补充说明", "截图已发客服")
        tap("发送", exact = true)
        until { dispute.messages.isNotEmpty() }
        assertEquals("截图已发客服", dispute.messages.last()["content"])
        // The field is cleared once sent, so the text left on screen is the new bubble's.
        see("截图已发客服")
    }
}
