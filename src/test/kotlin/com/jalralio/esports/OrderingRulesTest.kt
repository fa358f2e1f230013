/*
 * Tests the ordering rules without driving the UI: the rank price estimate, the labels for
 * quantity and pricing mode, ConfirmViewModel's fees, coupons and submit checks, and
 * SearchViewModel's history. A stub backend is started and any saved login is cleared before each
 * test. The confirm tests share one draft set-up helper.
 */
package com.jalralio.esports

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.ui.screen.ConfirmViewModel
import com.jalralio.esports.ui.screen.CouponItem
import com.jalralio.esports.ui.screen.OrderDraft
import com.jalralio.esports.ui.screen.PublishDraft
import com.jalralio.esports.ui.screen.SearchViewModel
import com.jalralio.esports.ui.screen.amountText
import com.jalralio.esports.ui.screen.estimatePrice
import com.jalralio.esports.ui.screen.pricingModeHint
import com.jalralio.esports.ui.screen.qtyInputLabel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Backend

/** Ordering rules: the local rank estimate, the quantity labels, and the confirm page's fees and price checks. */
@RunWith(RobolectricTestRunner::class)
class OrderingRulesTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * The stub backend runs before any view model is built. Clearing the token leaves no login
     * from an earlier test.
     */
    @Before fun setUp() {
        Backend.start()
        TokenStore.attach(app)
        runBlocking { TokenStore.clear() }
    }

    /**
     * ConfirmViewModel takes no arguments, so the draft it works from is handed over through
     * OrderDraft.data, and that must be set before the view model is built. The varargs give the
     * value-added services (for example "live"), floor is the platform minimum price, and playData
     * sets playHasData.
     */
    private fun confirmVm(price: String, vararg va: String, floor: String = "", playData: Boolean = false): ConfirmViewModel {
        OrderDraft.data = PublishDraft(
            1, "王者荣耀", 11, "安卓", "微信区", 3, "巅峰赛代打", "", "", valueAdded = va.toList(),
            designatedEsportsmanId = 0, designatedEsportsmanName = "", livePlatform = "", livePlatformName = "",
            note = "", customMode = false, playServiceType = "peak", playComponent = "round",
            playHasData = playData, floorPrice = floor, price = price,
        )
        return ConfirmViewModel()
    }

    /**
     * estimatePrice(from, to) returns the price paired with the deposit, as the per-line comments
     * work out. Equal levels give 0 for both.
     */
    @Test fun rankEstimateSumsEachLevelsRateAndAsksADepositOfAtLeastTwo() {
        assertEquals(20 to 8, estimatePrice(10, 20))      // levels 11..20 at rate 2
        assertEquals(11 to 3, estimatePrice(30, 34))      // 31 at 2, 32..34 at 3
        assertEquals(16 to 2, estimatePrice(95, 97))      // 96 and up at 8; 1.6 rounds to 2
        assertEquals(0 to 0, estimatePrice(20, 20))
    }

    @Test fun quantityLabelsFollowThePricingMode() {
        assertEquals("按天", pricingModeHint("unit", "天"))
        assertEquals("按数量", pricingModeHint("unit", ""))
        assertEquals("服务时长（小时）", qtyInputLabel("hour", "小时"))
        assertEquals("数量（天）", qtyInputLabel("unit", "天"))
        assertEquals("局数", qtyInputLabel("round", "局"))
    }

    @Test fun payableAddsGuaranteeAndLiveFeesAndCouponsCutOnlyFromTheirThreshold() {
        val vm = confirmVm("100", "live")
        // Worked total: service price 100, guarantee 2 and live fee 60 give 162. A threshold-100
        // coupon cuts 10, giving 152.
        assertEquals(2, vm.guaranteeFee)                  // default level 1
        assertEquals(60.0, vm.liveFee, 1e-9)
        assertEquals(162.0, vm.payable, 1e-9)
        vm.selectedCoupon = CouponItem(1, "满100减10", 10.0, 100.0)
        assertEquals(152.0, vm.payable, 1e-9)
        vm.selectedCoupon = CouponItem(2, "满150减20", 20.0, 150.0)  // the live fee does not count toward it
        assertEquals(0.0, vm.couponCut, 1e-9)
        vm.selectedCoupon = CouponItem(3, "大额券", 200.0, 0.0)      // covering the total leaves 0.01 to pay
        // The large coupon leaves 0.01 of the part it covers, and the live fee 60 is still added,
        // giving 60.01.
        assertEquals("60.01", amountText(vm.payable))
        // Guarantee level 3 gives 170, a fee of 10. Level 0 gives 160, no fee at all. amountText
        // shows whole amounts without decimals.
        vm.selectedCoupon = null; vm.guarantee = 3
        assertEquals("170", amountText(vm.payable))
        vm.guarantee = 0
        assertEquals("160", amountText(vm.payable))
    }

    @Test fun submitKeepsThePriceWithinTheRulesAndAsksForTheRequiredFields() {
        val vm = confirmVm("80", floor = "90", playData = true)
        // flash is set to null before each submit, so each check reads only that submit's message.
        // The changes build up on the same view model, so each step also puts right the field that
        // failed before it, to reach the next check.
        fun flashOf(change: ConfirmViewModel.() -> Unit): String? { vm.change(); vm.flash = null; vm.submit {}; return vm.flash }
        assertEquals("服务费用最低 5 元", flashOf { price = "3" })
        assertEquals("服务费用最高 500 万元", flashOf { price = "6000000" })
        // Price 80 is below the floor of 90 set in the draft.
        assertEquals("不能低于平台最低价 ¥90", flashOf { price = "80" })
        assertEquals("服务时间需在 1-720 小时之间", flashOf { price = "95"; hours = "721" })
        // A role name made of a single space counts as empty.
        assertEquals("请填写游戏角色名", flashOf { hours = "24"; roleName = " " })
        assertEquals("请填写号主联系方式", flashOf { roleName = "夜空"; contactValue = "" })
        assertEquals("手机号格式不正确", flashOf { contactValue = "12345678901" })
        // Switching the contact type to QQ applies the QQ number format to the same value.
        assertEquals("QQ 号格式不正确", flashOf { pickContact("qq"); contactValue = "1234" })
    }

    /**
     * Worked history: after k1 to k12, the list holds k12 down to k3, since the cap of 10 drops k1
     * and k2. Searching k5 again moves it to the front without a duplicate. clearHistory then
     * empties the list.
     */
    @Test fun searchHistoryKeepsTenUniqueKeywordsNewestFirst() {
        val vm = SearchViewModel()
        (1..12).forEach { vm.searchWith(app, "k$it") }
        vm.searchWith(app, "k5")
        assertEquals(listOf("k5", "k12", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3"), vm.history)
        vm.clearHistory(app)
        assertEquals(emptyList<String>(), vm.history)
    }
}
