/*
 * Drives the app's info pages through the UI steps of WalletJobBase. Each test starts under its
 * own phone number, walks from the Mine tab or from home to one page, and checks the text shown
 * there.
 */
package com.jalralio.esports

import org.junit.Assert.assertTrue
import org.junit.Test

/** Info pages: activities, welfare figures, the help centre's FAQ search, the fee page and the trade guide. */
class InfoPagesJobsTest : WalletJobBase() {

    @Test fun activitiesListAndOpen() {
        startAs("13741100001")
        tab("我的")
        tap("我的活动")
        see("周末陪玩季")
        tap("新人首单立减")
        see("2024-06-01 00:00")
        assertTrue(absent("周末陪玩季"))                          // the detail, not the list
    }

    @Test fun welfareShowsTheDonationFigures() {
        startAs("13741100002")
        tab("我的")
        // exact = true matches the whole label rather than any label that merely contains it.
        tap("公益", exact = true)
        see("¥16000.00"); see("¥5400.00"); see("山区儿童助学")
        see("进度 64%", exact = true)                             // 12800 of 20000 raised
    }

    @Test fun faqSearchNarrowsToMatchingQuestions() {
        startAs("13741100003")
        tab("我的")
        tap("帮助中心")
        see("会员有什么权益？")
        // typeAt(0, …) writes into the first text field, the FAQ search box; a query for one topic
        // must hide questions on other topics.
        typeAt(0, "提现")
        see("提现服务费怎么扣？")
        assertTrue(absent("会员有什么权益？"))
        tap("如何提现？")
        see("审核通过后按所选渠道打款")
        // A query that matches nothing shows the empty message with the query quoted, and the
        // earlier results are gone.
        typeAt(0, "qwzx")
        see("没有找到与「qwzx」相关的问题")
        assertTrue(absent("如何提现？"))
    }

    @Test fun feePageShowsTheFeeNotice() {
        startAs("13741100004")
        tab("我的")
        tap("帮助中心")
        tap("费用公示")
        // The recharge fee is charged on top of the amount, while the withdrawal fee is a rate of
        // the amount; each is matched as a whole line.
        see("费率：充值金额的 0.6%，在充值金额之外另计")
        see("费率：提现金额的 1%")
        see("接单会员 · 接单月卡（30 天）：¥30.00（原价 ¥45.00）")
        see("最近更新：2024-06-01")
    }

    @Test fun tradeGuideOpensFromHome() {
        startAs("13741100005")
        tap("交易指南")
        see("一、发布与支付"); see("五、资金安全")
    }
}
