/*
 * Drives MainActivity through the ordering screens against the stub backend. Each test uses its
 * own phone number, so the users and orders it creates are kept apart from other tests. Most steps
 * check on-screen text and toasts. The last two tests also create an order through the API or read
 * the stub's State to check what the confirm step stored.
 */
package com.jalralio.esports

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.jsonBody
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import stubs.backend.State

/** Ordering: home, choosing a game, the game zone, publishing, confirming an order and search. */
class OrderingJobsTest : JobTest() {

    @Test fun homeListsGamesAndHotItems() {
        startAs("13720200001")
        see("王者荣耀"); see("原神")
        // Either banner's subtitle counts, so the check passes whichever banner is on screen when
        // it looks.
        until { screenText().any { it == "首单满 30 元减 5 元" || it == "热门陪玩周末在线" } }   // a banner's own subtitle
        tap("热门下单")
        see("近 30 天下单排行")
        // The regex matches a ranking count such as "12 单".
        until { screenText().any { it.matches(Regex("\\d+ 单")) } }
    }

    @Test fun choosingAGameOpensItsZone() {
        startAs("13720200002")
        tap("全部 ›")
        tap("英雄联盟")
        see("艾欧尼亚"); see("段位上分")
    }

    /**
     * The toasts come in the order the form checks fields: game and region first, then the
     * requirement. With the region and the companion service set, 2 hours shows ¥60.00, and the
     * confirm page repeats that amount.
     */
    @Test fun publishEstimatesThePriceAndLeadsToConfirm() {
        startAs("13720200003")
        tap("发布需求")
        see("巅峰赛代打")
        tap("下一步")
        toast("请选择游戏与大区")
        tap("安卓 QQ区")
        tap("陪玩", exact = true)
        type("服务时长", "2")
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)    // the estimate waits out a 350 ms debounce
        see("¥60.00")
        tap("下一步")
        toast("请填写订单需求")
        type("订单需求", "周末陪玩两小时")
        tap("下一步")
        see("确认订单"); see("周末陪玩两小时")
        assertTrue(screenText().contains("60"))
    }

    /**
     * Worked prices: 3 rounds show ¥24.00 and 4 rounds show ¥32.00, that is 8 per round. Before
     * that, a duration of 0.5 hours is refused by a toast.
     */
    @Test fun zoneOptionsPriceTheOrderAndConfirmCreatesIt() {
        val phone = "13720200004"
        startAs(phone)
        tap("王者荣耀")
        tap("微信区")
        tap("陪玩", exact = true)
        type("服务时长", "0.5")                              // less than an hour orders no hours at all
        toastAfter("请输入有效的服务时长（小时）") { tap("确认下单") }
        tap("巅峰赛代打")
        type("局数", "3")
        see("¥24.00")
        type("局数", "4")
        see("¥32.00")
        tap("确认下单")
        see("确认订单")
        assertTrue(screenText().contains("32.00"))
        assertTrue(screenText().contains("34"))           // 32 + the default guarantee fee 2
        // With no guarantee chosen, the payable goes back to the bare 32.
        tap("无保障")
        assertTrue(screenText().contains("32"))
        tap("立即付款")
        toast("请填写游戏角色名")
        typeAt(0, "夜空")
        tap("立即付款")
        see("收银台")
        // Reads the newest order of this user while holding State's monitor.
        val order = synchronized(State) {
            State.orders.values.last { it.customerId == State.userByPhone(phone)!!.id }
        }
        // compareTo is used because BigDecimal.equals also compares scale, so 32.00 would not
        // equal 32.
        assertEquals(0, order.servicePrice.compareTo(BigDecimal(32)))
        assertEquals(0, order.priceAmount.compareTo(BigDecimal(32)))
        assertEquals("夜空", order.gameAccount)
        assertEquals(0, order.status)
    }

    /**
     * The order is made through the API, so only the search screen is driven through the UI. A
     * runner keyword finds a runner, but under the order tab the same keyword finds nothing. A
     * word from the requirement finds the order, and an unknown keyword finds nothing.
     */
    @Test fun searchFindsMatchingOrdersAndRunners() {
        val phone = "13720200005"
        loginAs(phone)
        runBlocking {
            apiCall {
                ApiClient.service.createOrder(jsonBody("game_id" to 1, "server_id" to 11, "price_amount" to "30",
                    "deadline_hours" to 24, "game_account" to "a", "contact_phone" to phone, "requirement" to "寻找夜猫子队友"))
            }
        }
        launch()
        tap("搜索打手 / 订单")
        fun search(kw: String) {
            typeAt(0, kw)
            // Several nodes read exactly "搜索"; the last one is the one clicked.
            ui.onAllNodesWithText("搜索", useUnmergedTree = true).onLast().performClick()
            ui.waitForIdle()
        }
        search("夜行者")
        see("已完成"); see("夜行者")
        tap("订单", exact = true)
        see("没有找到相关结果")
        search("夜猫子")
        see("寻找夜猫子队友")
        search("不存在的关键字")
        see("没有找到相关结果")
    }
}
