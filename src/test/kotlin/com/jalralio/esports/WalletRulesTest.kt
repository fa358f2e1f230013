package com.jalralio.esports

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.ui.screen.WithdrawViewModel
import com.jalralio.esports.ui.screen.calcFee
import com.jalralio.esports.ui.screen.cardStatus
import com.jalralio.esports.ui.screen.couponStatus
import com.jalralio.esports.ui.screen.cutApplied
import com.jalralio.esports.ui.screen.feeRaw
import com.jalralio.esports.ui.screen.parseMemberships
import com.jalralio.esports.ui.screen.parsePlans
import com.jalralio.esports.ui.screen.parseTypePlans
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** Wallet and membership rules: the withdrawal fee, card and coupon tabs, and reading membership plans and records. */
class WalletRulesTest {
    private fun json(s: String) = ApiClient.json.parseToJsonElement(s)
    private fun obj(s: String) = json(s) as JsonObject

    @Test fun withdrawFeeIsTheRateWithinItsBounds() {
        // Defaults before the rule loads: 1%, at least 1.00, at most 25.00, no card cut.
        val vm = WithdrawViewModel()
        fun fees(amount: String) = vm.run { this.amount = amount; listOf(feeRaw(this), cutApplied(this), calcFee(this)) }
        assertEquals(listOf(0.0, 0.0, 0.0), fees(""))
        assertEquals(1.0, fees("50")[0], 1e-9)
        assertEquals(3.0, fees("300")[2], 1e-9)
        assertEquals(25.0, fees("9000")[0], 1e-9)
    }

    @Test fun cardAndCouponTabs() {
        // Benefit cards: expired first, then not valid or used up, else usable.
        assertEquals(1, cardStatus(obj("""{"status":1,"total":3,"remain":1,"expire_at":"2099-01-01 00:00:00"}""")))
        assertEquals(2, cardStatus(obj("""{"status":1,"total":3,"remain":0}""")))
        assertEquals(2, cardStatus(obj("""{"status":0}""")))
        assertEquals(3, cardStatus(obj("""{"status":1,"total":3,"remain":0,"expire_at":"2000-01-01"}""")))
        // Coupons: a 1–3 code wins, then flags and texts ("未使用" is usable), then the expiry.
        assertEquals(2, couponStatus(obj("""{"status":2,"status_text":"未使用"}""")))
        assertEquals(1, couponStatus(obj("""{"status":0,"status_text":"未使用"}""")))
        assertEquals(2, couponStatus(obj("""{"is_used":true}""")))
        assertEquals(3, couponStatus(obj("""{"expire_at":"2000-01-01"}""")))
        // A card or coupon whose expiry is today is usable until the day ends.
        val today = java.time.LocalDate.now().toString()
        assertEquals(1, cardStatus(obj("""{"status":1,"expire_at":"$today"}""")))
        assertEquals(1, couponStatus(obj("""{"expire_at":"$today"}""")))
    }

    @Test fun plansOfATypeAndTheirBenefits() {
        val grouped = json("""{"grouped":{"accept":[{"id":1,"name":"月卡","price":"30","days":30,"benefits":"加速、优先派单；专属客服"}]},
            "list":[{"id":9,"type":"accept","name":"其他"}]}""")
        val p = parseTypePlans(grouped, "accept").single()
        assertEquals(listOf("30.00", "加速", "优先派单", "专属客服"), listOf(p.price) + p.benefits)
        // Without a group the paged list is filtered by type; a plan without id is dropped.
        val listed = parseTypePlans(json("""{"list":[{"id":3,"type":"publish","name":"发单卡"},{"id":0,"type":"publish"}]}"""), "publish")
        assertEquals(listOf(3), listed.map { it.id })
    }

    @Test fun membershipCentreReadsPlansAndRecords() {
        val plans = parsePlans(json("""{"list":[{"id":1,"name":"接单月卡","price":"30","benefits":["a","b"]},
            {"id":2,"name":"发单月卡","type":"publish","benefits_text":"x；y"},{"id":3,"role":1,"name":"卡"}]}"""))
        assertEquals(listOf(true, false, false), plans.map { it.accept })
        assertEquals(listOf(listOf("a", "b"), listOf("x", "y")), plans.take(2).map { it.benefits })
        // Role-keyed records come first when the answer is not a paged list.
        assertEquals(listOf("accept", "publish"),
            parseMemberships(json("""{"accept":{"type":"accept"},"publish":{"type":"publish"}}""")).map { it["type"].toString().trim('"') })
    }
}
