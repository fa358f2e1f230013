package com.jalralio.esports

import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.ui.screen.cancelStatusText
import com.jalralio.esports.ui.screen.disputeStatusText
import com.jalralio.esports.ui.screen.formatRemain
import com.jalralio.esports.ui.screen.statusColor
import com.jalralio.esports.ui.screen.verdictText
import com.jalralio.esports.ui.theme.LuyiColor
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

/** Order rules: status text and colour, the service countdown, cancel-request and dispute texts. */
class MyOrdersRulesTest {
    private fun imgs(n: Int) = JsonArray(List(n) { JsonPrimitive("https://img/$it.png") })

    @Test fun orderStatus() {
        // The backend text wins, a blank one falls back to the local table, and 待上号 with both
        // start images reads 待验收 whatever the backend says.
        assertEquals("待打手确认", OrderItem(status = 9).displayStatus)
        assertEquals("已支付", OrderItem(status = 1, status_text = "已支付").displayStatus)
        assertEquals("待上号", OrderItem(status = 8, status_text = "待上号", start_images = imgs(1)).displayStatus)
        assertEquals("待验收", OrderItem(status = 8, status_text = "待上号", start_images = imgs(2)).displayStatus)
        assertEquals("未知", OrderItem(status = 42).displayStatus)
        assertEquals(listOf(LuyiColor.warning, LuyiColor.primary, LuyiColor.success, LuyiColor.danger, LuyiColor.textSecondary),
            listOf(0, 8, 4, 6, 5).map { statusColor(it) })
        // The title is the requirement, else the game's name.
        assertEquals("王者荣耀服务订单", OrderItem(game = com.jalralio.esports.core.net.GameRef(name = "王者荣耀")).title)
        assertEquals("上王者", OrderItem(requirement = "上王者").title)
    }

    @Test fun countdown() {
        assertEquals("已超时", formatRemain(0))
        assertEquals("已超时", formatRemain(-5))
        assertEquals("45秒", formatRemain(45))
        assertEquals("2分5秒", formatRemain(125))
        assertEquals("3小时0分", formatRemain(3 * 3600 + 59))
        assertEquals("1天2小时3分", formatRemain(86_400 + 2 * 3600 + 3 * 60 + 9))
    }

    @Test fun cancelAndDisputeTexts() {
        assertEquals(listOf("待处理", "已同意", "已拒绝", "客服已处理", "未知状态"), listOf(0, 1, 2, 4, 9).map { cancelStatusText(it, false) })
        // Only the service stage is worded for the viewer's side.
        assertEquals("客服介入中，请配合核实", cancelStatusText(3, true))
        assertEquals("客服介入中，请耐心等待", cancelStatusText(3, false))
        assertEquals(listOf("待处理", "处理中", "已结案", "处理中"), listOf(0, 1, 2, 7).map { disputeStatusText(it) })
        assertEquals("各承担一半", verdictText("split_half"))
        assertEquals("custom", verdictText("custom"))
    }
}
