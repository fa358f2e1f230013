/*
 * Checks club and merchant rules without starting the app. It covers which workbench tabs each
 * role gets, the labels for apply status codes, and whether the workbench, QR login and merchant
 * view models reject bad input with a flash message. Each validation test ends by asserting busy
 * is still false, so none of the rejected calls left its model busy.
 */
package com.jalralio.esports

import com.jalralio.esports.ui.screen.CLUB_ADMIN_TABS
import com.jalralio.esports.ui.screen.CLUB_GUEST_TABS
import com.jalralio.esports.ui.screen.CLUB_MEMBER_TABS
import com.jalralio.esports.ui.screen.ClubQrLoginViewModel
import com.jalralio.esports.ui.screen.ClubWorkbenchViewModel
import com.jalralio.esports.ui.screen.MerchantViewModel
import com.jalralio.esports.ui.screen.clubApplyStatusText
import com.jalralio.esports.ui.screen.clubWorkbenchTabs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Club and merchant rules: workbench roles and tabs, and the checks made before a request is sent. */
class ClubRulesTest {
    @Test fun workbenchTabsFollowTheRole() {
        // An owner of an open club gets the admin tabs even when also a member; a member gets the bill.
        assertEquals(CLUB_ADMIN_TABS, clubWorkbenchTabs(isAdmin = true, isRunner = true))
        assertEquals(CLUB_MEMBER_TABS, clubWorkbenchTabs(isAdmin = false, isRunner = true))
        assertEquals(CLUB_GUEST_TABS, clubWorkbenchTabs(isAdmin = false, isRunner = false))
        // Fixes the admin tab order by key, so reordering CLUB_ADMIN_TABS makes this fail.
        assertEquals(listOf("home", "wallet", "members", "channel", "deposit", "profile"), CLUB_ADMIN_TABS.map { it.first })
        // Status codes 0, 1 and 2 map to under review, opened and rejected, and -1 maps to not
        // applied.
        assertEquals(listOf("入驻申请审核中", "已开通", "入驻申请未通过", "未申请"), listOf(0, 1, 2, -1).map { clubApplyStatusText(it) })
        // Before home is loaded there is no club: neither admin nor runner.
        val vm = ClubWorkbenchViewModel()
        assertFalse(vm.isAdmin); assertFalse(vm.isRunner)
    }

    @Test fun workbenchChecksBeforeSending() {
        val vm = ClubWorkbenchViewModel()
        // Content made only of spaces counts as empty.
        vm.publishNotice("notice", "标题", "  ") {}
        assertEquals("请输入公告内容", vm.flash)
        vm.rechargeDeposit("0")
        assertEquals("请输入正确的充值金额", vm.flash)
        // A non-numeric amount gets the same message as zero.
        vm.rechargeDeposit("abc")
        assertEquals("请输入正确的充值金额", vm.flash)
        vm.addMember(" ") {}
        assertEquals("请输入达人手机号", vm.flash)
        assertFalse(vm.busy)
    }

    @Test fun qrLoginAcceptsOnlyTicketsAndSixDigitCodes() {
        val vm = ClubQrLoginViewModel()
        vm.onScanned("https://other.example/page")
        assertEquals("无法识别的二维码，请扫描管理后台登录页上的二维码", vm.flash)
        // A link with an empty ticket parameter is refused just like a link to another site.
        vm.onScanned("https://portal.example/club?ticket=&v=2")
        assertEquals("无法识别的二维码，请扫描管理后台登录页上的二维码", vm.flash)
        // A code of five digits is refused with the six-digit prompt.
        vm.onCode("12345")
        assertEquals("请输入电脑端显示的 6 位口令", vm.flash)
        assertFalse(vm.busy)
    }

    @Test fun merchantBatchAndInvoiceChecks() {
        val vm = MerchantViewModel()
        // Game id 0 counts as no game chosen, even though the price and content are valid.
        vm.submitBatch(0, 0, "30", "a"); assertEquals("请选择游戏", vm.flash)
        vm.submitBatch(1, 0, "0", "a"); assertEquals("请填写每单价格", vm.flash)
        // Lines holding only whitespace leave nothing to publish.
        vm.submitBatch(1, 0, "30", " \n \n"); assertEquals("请填写发单内容（每行一条）", vm.flash)
        // Thirty-one non-empty lines exceed the 30-order cap of one batch.
        vm.submitBatch(1, 0, "30", (1..31).joinToString("\n") { "单$it" }); assertEquals("单次最多批量发布 30 单", vm.flash)
        // A negative amount is rejected with the same message as a missing one.
        vm.applyInvoice("-1", "抬头", "", "", ""); assertEquals("请填写开票金额", vm.flash)
        vm.applyInvoice("100", " ", "", "", ""); assertEquals("请填写发票抬头", vm.flash)
        assertFalse(vm.busy)
    }
}
