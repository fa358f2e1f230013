/*
 * Unit checks that need no activity or backend. JSON is parsed with the app's own ApiClient.json
 * and handed to RunnerWorkbenchViewModel.applyCooperation, depositText and parseGameRefs, and
 * BoardOrder's title rule is checked on constructed values.
 */
package com.jalralio.esports

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.BoardOrder
import com.jalralio.esports.core.net.GameRef
import com.jalralio.esports.ui.screen.RunnerWorkbenchViewModel
import com.jalralio.esports.ui.screen.depositText
import com.jalralio.esports.ui.screen.parseGameRefs
import kotlinx.serialization.json.JsonElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Runner rules: when the cooperation state lets a runner go online, the deposit text, the hall's game chips. */
class RunnerRulesTest {
    /**
     * Uses the app's Json instance so that lenient or strict parsing behaves exactly as it does in
     * the screens under test.
     */
    private fun json(s: String): JsonElement = ApiClient.json.parseToJsonElement(s)

    /**
     * Exactly three states allow going online: locked_casual, locked_longterm and
     * individual_active. A blank state is stored as pending and a blank verify_status as none. A
     * null answer leaves the last state in place, so the earlier locked_casual still allows.
     */
    @Test fun onlyALockedOrActiveCooperationAllowsGoingOnline() {
        val vm = RunnerWorkbenchViewModel()
        // One view model serves every call, so each applyCooperation overwrites the state left by
        // the previous one.
        fun allowed(state: String): Boolean { vm.applyCooperation(json("""{"state":"$state"}""")); return vm.coopOnlineAllowed }
        assertTrue(allowed("locked_casual"))
        assertTrue(allowed("locked_longterm"))
        assertTrue(allowed("individual_active"))
        assertFalse(allowed("pending"))
        assertFalse(allowed("individual_pending"))
        assertFalse(allowed(""))                                 // a blank state reads as pending
        assertEquals("pending", vm.coopState)
        vm.applyCooperation(json("""{"state":"locked_casual","verify_status":""}"""))
        assertEquals("none", vm.coopVerifyStatus)
        vm.applyCooperation(null)                                // no answer keeps what was there
        assertTrue(vm.coopOnlineAllowed)
    }

    /**
     * Lookup order is deposit.deposit_balance, then deposit.available, then top-level
     * deposit_amount, then a dash. The third case shows that a present but empty deposit_balance
     * is taken over available and then, being empty, falls through to the top-level "9".
     */
    @Test fun depositTextTakesTheFirstNestedKeyPresentThenTopLevelThenDash() {
        assertEquals("120.00", depositText(json("""{"deposit":{"deposit_balance":"120.00"},"deposit_amount":"9"}""")))
        assertEquals("80.00", depositText(json("""{"deposit":{"available":"80.00"},"deposit_amount":"9"}""")))
        assertEquals("9", depositText(json("""{"deposit":{"deposit_balance":"","available":"80.00"},"deposit_amount":"9"}""")))
        assertEquals("9", depositText(json("""{"deposit":{},"deposit_amount":"9"}""")))
        assertEquals("—", depositText(json("""{}""")))
    }

    /**
     * Accepts a bare array or an object holding list. A non-numeric id becomes 0 and is kept,
     * while an entry without a name is dropped. Both null and an object without list give an empty
     * result.
     */
    @Test fun hallGameChipsAcceptBothListShapesAndDropNamelessGames() {
        val games = listOf(GameRef(1, "王者荣耀"), GameRef(0, "未知"))
        assertEquals(games, parseGameRefs("""[{"id":1,"name":"王者荣耀"},{"id":"x","name":"未知"},{"id":3}]"""))
        assertEquals(games.take(1), parseGameRefs("""{"list":[{"id":"1","name":"王者荣耀"}]}"""))
        assertEquals(emptyList<GameRef>(), parseGameRefs("null"))
        assertEquals(emptyList<GameRef>(), parseGameRefs("""{"items":[]}"""))
    }

    /**
     * A blank requirement titles the order by its game's name plus a fixed suffix, no game falls
     * back to a generic title, and a non-blank requirement is the title itself.
     */
    @Test fun aHallOrderWithoutRequirementIsTitledByItsGame() {
        assertEquals("英雄联盟服务订单", BoardOrder(requirement = " ", game = GameRef(2, "英雄联盟")).title)
        assertEquals("游戏服务订单", BoardOrder().title)
        assertEquals("上王者", BoardOrder(requirement = "上王者").title)
    }
}
