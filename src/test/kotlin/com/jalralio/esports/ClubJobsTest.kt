package com.jalralio.esports

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import com.jalralio.esports.push.DeepLink
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import stubs.backend.State
import stubs.backend.approveRunner
import stubs.backend.clubWebLogin
import stubs.backend.clubWebLoginConfirmed
import stubs.backend.now

/** Clubs (recommendations, detail and join, workbench, channel, DM, web QR login) and the merchant centre. */
class ClubJobsTest : JobTest() {
    private val owner = "13900000001"      // seed: 夜行者, owner of 鹿鸣电竞俱乐部 (club 1)
    private val member = "13900000002"     // seed: 小鹿酱, member of club 1

    /** Signs in as [phone] on a fresh start of the app (closing the one before). */
    private fun as_(phone: String) {
        relaunchAs(phone)
        see("发布需求")     // the shell's home has drawn
    }

    private fun openWorkbench() { tab("我的"); tap("俱乐部工作台") }

    @Test fun runnerJoinsFromRecommendationsAndOwnerApprovesAndAssesses() {
        val runner = "13760600001"
        Backend.approveRunner(runner)
        as_(runner)
        go("recommend/clubs")      // the home's 推荐 › 查看全部 (its list is long to scroll here)
        see("个性化推荐管理")
        see("接单中")              // the club's own accepting state
        tap("鹿鸣电竞俱乐部")
        tap("申请加入")
        toast("加入申请已提交，等待俱乐部审核")

        as_(owner)
        openWorkbench()
        tap("达人", exact = true)
        type("搜索达人昵称", "0001")
        tap("搜索", exact = true)
        see("用户0001"); see("申请加入俱乐部")
        tap("通过")
        toast("已处理")
        tap("A", exact = true)
        toast("考核评级已更新为 A")
        tap("设为置顶")
        toast("已设为置顶达人")
    }

    @Test fun noticeAndChannelMessageShowForTheOtherSide() {
        as_(owner)
        openWorkbench()
        tap("频道", exact = true)
        tap("发布", exact = true)
        toast("请输入公告内容")
        type("公告内容", "周六晚八点训练赛")
        tap("发布", exact = true)
        toast("已发布")
        DeepLink.offer("club/1/channel")
        see("周六晚八点训练赛")
        type("在频道里说点什么", "今晚八点集合")
        tap("发送")
        see("今晚八点集合")

        as_(member)
        DeepLink.offer("club/1/channel")
        see("周六晚八点训练赛")
        see("今晚八点集合"); see("夜行者")
    }

    @Test fun dmFromTheRunnerReachesTheOwner() {
        as_(member)
        tab("我的")
        tap("我的俱乐部")
        tap("工作台", exact = true)
        tap("私信俱乐部")
        see("还没有私信")
        type("发私信", "这周请假一天")
        tap("发送")
        // Sent once the text stands in a bubble, not only in the field.
        until { ui.onAllNodes(hasText("这周请假一天") and !hasSetTextAction(), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

        as_(owner)
        tab("消息")
        tap("这周请假一天")        // the runner's thread in the message tab
        see("发私信")
        see("这周请假一天"); see("小鹿酱")
    }

    @Test fun clubWebLoginByCodeIsConfirmed() {
        val (ticket, code) = Backend.clubWebLogin()
        as_(owner)
        openWorkbench()
        tap("后台登录")
        tap("下一步")
        toast("请输入电脑端显示的 6 位口令")
        type("6 位数字口令", code)
        tap("下一步")
        see("鹿鸣电竞俱乐部」管理后台")
        tap("确认登录", exact = true)
        see("授权成功")
        assertTrue(Backend.clubWebLoginConfirmed(ticket))
    }

    @Test fun merchantAppliesBatchesAndSeesCommissions() {
        val phone = "13760600002"
        as_(phone)
        Backend.credit(phone, 300)
        tab("我的"); tap("商家中心")
        tap("提交申请")
        toast("请填写商户名称")
        type("商户 / 店铺名称", "星河代练")
        type("联系人手机号", phone)
        tap("提交申请")
        see("API 密钥")
        tap("缴纳押金")
        toast("押金缴纳成功，批量发单已开通")
        tap("王者荣耀")
        tap("QQ区")
        type("每单价格", "30")
        type("发单内容", "荣耀黄金上铂金\n铂金上钻石")
        tap("提交批量发单")
        until { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("已提交 2 单，批次号 B") }
        see("2 单")

        // One of the batch's orders is finished (by a runner, outside this test): it earns commission.
        synchronized(State) {
            State.orders.values.last { it.contactPhone == phone }.apply { status = 4; finishedAt = now() }
        }
        systemBack()
        tab("我的"); tap("商家中心")
        tap("佣金", exact = true)
        see("佣金"); see("+0.90")
    }
}
