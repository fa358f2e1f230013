/*
 * Checks messaging end to end. Helpers build real server state through ApiClient calls to the stub
 * backend, and tests then drive MainActivity's UI and compare what it shows with the backend's IM
 * records. orderGroup creates and pays an order and has it accepted, so its group chat exists. It
 * ends logged in as the accepting account, so tests then call startAs or loginAs for the customer.
 * say fills the first text field and taps send. online waits until the backend sees the user's IM
 * connection, which tests await before expecting pushed messages to show live.
 */
package com.jalralio.esports

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
import com.jalralio.esports.core.im.ImClient
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiEnvelope
import com.jalralio.esports.core.net.PayPasswordReq
import com.jalralio.esports.core.net.WalletPayReq
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.jsonBody
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import stubs.backend.State
import stubs.backend.imKick
import stubs.backend.imMessages
import stubs.backend.imOnline
import stubs.backend.imOrderGroup
import stubs.backend.imSend
import stubs.backend.sendNotice

/** Messaging (and the app's IM connection) through MainActivity: order group chat, conversation list, kick, notifications, services. */
class MessagingJobsTest : JobTest() {
    private val api get() = ApiClient.service
    /**
     * Runs one suspending API call on the test thread; apiCall turns the ApiEnvelope into its data
     * of type T, so callers read fields such as id straight from the result.
     */
    private fun <T> call(block: suspend () -> ApiEnvelope<T>): T = runBlocking { apiCall(block) }
    /**
     * The user id the tests send the other group member's messages as.
     */
    private val runnerId = 1001
    /**
     * Reads under the State lock; the !! throws if no user has this phone.
     */
    private fun uid(phone: String) = synchronized(State) { State.userByPhone(phone)!!.id }

    /** A new customer's paid order that runner 1001 has taken; its group's conv_no. */
    private fun orderGroup(phone: String): String {
        loginAs(phone)
        val id = call {
            api.createOrder(jsonBody("game_id" to 1, "server_id" to 11, "service_type" to 1, "service_type_id" to 111,
                "price_amount" to "30.00", "deadline_hours" to 24, "game_account" to "夜雨", "login_method" to "scan",
                "contact_phone" to "13800001111", "requirement" to "上星耀"))
        }.int("id")
        // A pay password plus 100 credited lets the 30.00 order be paid from the wallet with that
        // password.
        call { api.setPayPassword(PayPasswordReq("123456")) }
        Backend.credit(phone, 100)
        call { api.payByWallet(WalletPayReq(id, pay_password = "123456")) }
        // The accept call must run under the second account's login; the customer's session is no
        // longer current after this point.
        loginAs("13900000001")
        call { api.runnerAccept(id) }
        // The group's conv_no is looked up by order id.
        return Backend.imOrderGroup(id)
    }

    private fun say(text: String) {
        // Replaces the whole text of the first editable node instead of appending to it.
        ui.onAllNodes(hasSetTextAction())[0].performTextReplacement(text)
        tap("发送", exact = true)
    }
    private fun online(phone: String) = until { Backend.imOnline(uid(phone)) }

    @Test fun orderGroupMembersSeeEachOthersMessagesInOrderAndImages() {
        val phone = "13770700001"
        val conv = orderGroup(phone)
        startAs(phone)
        tab("消息")
        tap("订单群 LY")
        see("还没有消息")
        online(phone)
        // Three spaces are sent first; the exact one-item message list checked below shows that
        // the blank text never reached the backend.
        say("   ")
        say("老板好")
        see("老板好")
        until { Backend.imMessages(conv) == listOf("老板好") }
        Backend.imSend(runnerId, conv, "收到，马上开始")
        see("收到，马上开始")
        val shown = screenText()
        // Compares positions in the screen text to show the reply sorted below the customer's
        // message.
        assertTrue(shown.indexOf("老板好") < shown.indexOf("收到，马上开始"))
        assertTrue(absent("发送中") && absent("发送失败"))

        tap("图片", exact = true)
        pickPictures(png("chat"))
        // The picked image is the third message, which the backend lists as [图片].
        until { Backend.imMessages(conv).size == 3 }
        assertEquals(listOf("老板好", "收到，马上开始", "[图片]"), Backend.imMessages(conv))
        until { ui.onAllNodesWithContentDescription("图片消息").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun conversationListShowsLastMessageAndUnreadCount() {
        val phone = "13770700002"
        val conv = orderGroup(phone)
        // Both messages arrive before the app starts, so the list must show the latest as its
        // preview and 2 unread.
        Backend.imSend(runnerId, conv, "在吗？")
        Backend.imSend(runnerId, conv, "已上号")
        startAs(phone)
        tab("消息")
        tap("全部会话")
        see("已上号")
        see("2", exact = true)
        // Once the user is online, the third message is pushed live and raises the unread count to
        // 3.
        online(phone)
        Backend.imSend(runnerId, conv, "打完了")
        see("打完了")
        see("3", exact = true)
        tap("订单群 LY")
        see("打完了")
        back()
        see("打完了")
        // Opening the chat clears its unread count, so after returning the badge 3 must be gone
        // even from the unmerged tree.
        until { ui.onAllNodesWithText("3", useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * The app's IM connection: the app's start connects the signed-in user, and a kick from the IM
     * end reaches ImClient.kicked. The app is closed before the kick: MainActivity's logout effect
     * suspends on DataStore and, under this harness's unconfined effect dispatcher, resumes off the
     * main thread, where its toast and navigation throw.
     */
    @Test fun appStartConnectsToTheImEndAndReceivesAKick() {
        val phone = "13770700003"
        val s = startAs(phone)
        online(phone)
        s.close()
        assertEquals(uid(phone), ImClient.myUid)
        Backend.imKick(uid(phone), "账号已在另一台设备登录")
        // Idling the main looper lets the kick be delivered before kicked is read again.
        until { shadowOf(Looper.getMainLooper()).idle(); ImClient.kicked == "账号已在另一台设备登录" }
        assertFalse(Backend.imOnline(uid(phone)))
        // Resets ImClient's kick and connection so that later tests do not see them.
        ImClient.clearKick()
        ImClient.stop()
    }

    @Test fun notificationsListByCategoryAndTurnRead() {
        val phone = "13770700004"
        loginAs(phone)
        Backend.sendNotice(uid(phone), "pay", "支付成功", "订单已支付 30.00 元")
        Backend.sendNotice(uid(phone), "system", "系统维护通知", "今晚 2 点维护")
        launch()
        tab("消息")
        // Both notices are in other categories, so the interaction list is empty.
        tap("互动消息")
        see("暂无消息")
        back()
        tap("通知消息")
        see("系统维护通知")
        // Choosing the payment chip filters out the system notice.
        tap("支付助手", exact = true)
        see("支付成功")
        until { absent("系统维护通知") }
        // One unread pay notice. Opening it drops pay to 0, while total stays 1 for the
        // still-unread system notice.
        assertEquals(1, call { api.unreadCount() }.int("pay"))
        tap("支付成功")
        until { call { api.unreadCount() }.int("pay") == 0 }
        assertEquals(1, call { api.unreadCount() }.int("total"))
    }

    @Test fun serviceChatKeepsItsMessagesAndSendsAPickedOrder() {
        val phone = "13770700005"
        orderGroup(phone)
        startAs(phone)
        tab("消息")
        tap("人工客服")
        see("还没有消息")
        say("订单什么时候开始？")
        see("订单什么时候开始？")
        // Picking the order by its requirement text sends an order card that shows the game and
        // service type.
        tap("订单", exact = true)
        tap("上星耀")
        see("王者荣耀 · 排位")
        // Leaving and reopening the service chat must show both the text and the card again.
        back()
        tap("人工客服")
        see("订单什么时候开始？")
        see("王者荣耀 · 排位")
    }

    @Test fun smartServiceAnswersAndHandsOverToAHuman() {
        startAs("13770700006")
        tab("消息")
        tap("智能客服")
        see("有什么可以帮你")
        say("提现多久到账")
        see("1-3 个工作日到账")
        // A question the smart service cannot answer gets the hint to switch to a human.
        say("今天天气怎么样")
        see("可点击「人工」联系客服")
        tap("人工", exact = true)
        see("客服在线时间")
    }

    @Test fun serviceHubLeadsToVipServiceWhichRefusesANonMember() {
        startAs("13770700007")
        tab("消息")
        tap("客服中心")
        see("智能客服")
        tap("VIP 客服")
        see("VIP 客服为会员专属权益")
        see("去开通会员")
    }
}
