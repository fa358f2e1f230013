/*
 * Unit-tests the checks and formatting that the Mine, profile and settings view models and helpers
 * do locally. Each call is made directly, and tests read the flash message the view model sets
 * when it rejects input.
 */
package com.jalralio.esports

import com.jalralio.esports.ui.screen.MinorViewModel
import com.jalralio.esports.ui.screen.ProfileEditViewModel
import com.jalralio.esports.ui.screen.RealnameViewModel
import com.jalralio.esports.ui.screen.SettingsExtraViewModel
import com.jalralio.esports.ui.screen.assessLabel
import com.jalralio.esports.ui.screen.humanSize
import com.jalralio.esports.ui.screen.levelOf
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules the Mine, profile and settings screens compute on their own, before anything is sent. */
class MineRulesTest {

    @Test fun creditLevelsFollowTheScoreBands() {
        // Each band edge is tested on both sides: 90 and up is 优秀, 75-89 is 良好, 60-74 is 一般, and
        // below 60 is 较差.
        val bands = listOf(100 to "优秀", 90 to "优秀", 89 to "良好", 75 to "良好", 74 to "一般", 60 to "一般", 59 to "较差", 0 to "较差")
        bands.forEach { (score, level) -> assertEquals("score $score", level, levelOf(score).first) }
    }

    @Test fun cacheSizesReadAsBytesKilobytesAndMegabytes() {
        assertEquals("0 B", humanSize(0))
        // Sizes below 1024 stay in bytes. 1536 bytes (1.5 KB) is shown rounded as 2 KB, while
        // megabytes keep one decimal: 1_572_864 is 1.5 × 1024².
        assertEquals("1023 B", humanSize(1023))
        assertEquals("1 KB", humanSize(1024))
        assertEquals("2 KB", humanSize(1536))
        assertEquals("1.5 MB", humanSize(1_572_864))
    }

    @Test fun assessLevelsAreShownUppercase() {
        assertEquals("S", assessLabel("s"))
        // Blank input gives an empty label.
        assertEquals("", assessLabel(" "))
    }

    @Test fun phoneAndPasswordChangesAreCheckedBeforeSending() {
        val vm = SettingsExtraViewModel()
        // Clears flash, runs one call and returns what that call set, so each assert sees only its
        // own call's message.
        fun flash(block: SettingsExtraViewModel.() -> Unit): String? { vm.flash = null; vm.block(); return vm.flash }
        // Both rejected numbers have 10 digits; 13800000000 has 11 and moves on to the code check,
        // where 5 digits fail.
        assertEquals("请输入正确的手机号", flash { sendPhoneCode("2380000000") })
        assertEquals("请输入正确的手机号", flash { changePhone("1380000000", "123456") {} })
        assertEquals("请输入 6 位验证码", flash { changePhone("13800000000", "12345") {} })
        // Lengths of 5 and 21 fall outside 6-20; only with a valid length is the repeat compared.
        assertEquals("新密码长度需为 6-20 位", flash { changePassword("", "12345", "12345") {} })
        assertEquals("新密码长度需为 6-20 位", flash { changePassword("", "a".repeat(21), "a".repeat(21)) {} })
        assertEquals("两次输入的新密码不一致", flash { changePassword("", "123456", "123457") {} })
    }

    @Test fun profileEditNeedsANicknameAndAShortIntro() {
        val vm = ProfileEditViewModel()
        // A blank nickname counts as missing.
        vm.nickname = "  "
        vm.save {}
        assertEquals("请填写昵称", vm.flash)
        // 101 characters is one over the 100-character limit.
        vm.nickname = "峡谷新人"; vm.intro = "a".repeat(101)
        vm.save {}
        assertEquals("个人介绍不超过 100 字", vm.flash)
    }

    @Test fun realnameFormIsChecked() {
        val vm = RealnameViewModel()
        // Each call breaks one field: a blank name, a 16-digit id, then a 10-digit phone.
        vm.submit(" ", "11010119900307001X", "13800000000", {}, {})
        assertEquals("请输入真实姓名", vm.flash)
        vm.submit("张三", "1101011990030700", "13800000000", {}, {})
        assertEquals("请输入 18 位身份证号", vm.flash)
        vm.submit("张三", "11010119900307001X", "1380000000", {}, {})
        assertEquals("请输入 11 位手机号", vm.flash)
    }

    @Test fun minorRefundNeedsAnAmountAGuardianAndProof() {
        val vm = MinorViewModel()
        // A ContextWrapper with no base context; the checks tested here return before the context
        // is needed, as the asserts show.
        val ctx = android.content.ContextWrapper(null)
        fun submit(amount: String, guardian: String): String? {
            vm.submitRefund(ctx, amount, guardian, "", emptyList(), emptyList(), emptyList()) {}
            return vm.flash
        }
        // Zero and non-numeric amounts fail first, then a blank guardian, then the empty
        // screenshot list.
        assertEquals("请填写正确的退款金额", submit("0", "李四"))
        assertEquals("请填写正确的退款金额", submit("abc", "李四"))
        assertEquals("请填写监护人姓名", submit("12.5", " "))
        assertEquals("请上传充值记录截图", submit("12.5", "李四"))
    }
}
