/*
 * Renders a fixed, read-only trade guide. Each TRADE_GUIDE section becomes a card with its heading
 * and bulleted lines, in list order, and a closing note follows the cards. No state or network
 * call is involved, so changing the guide means editing the list entries.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/** 交易指南各章节（取自用户协议的订单、资金与纠纷条款）。 */
private val TRADE_GUIDE = listOf(
    GuideSection("一、发布与支付", listOf(
        "选择游戏、区服与服务类型，如实填写要求与金额后提交订单",
        "可指定打手下单（指定单），或进入接单大厅由打手接单（常规单）",
        "支付可使用钱包余额（需校验支付密码）或平台支持的支付渠道；支付后订单金额由平台托管",
    )),
    GuideSection("二、接单与服务", listOf(
        "打手须为通过平台审核的实名认证用户，方可接单或被客户指派",
        "服务过程请通过站内聊天沟通并留存记录，不得使用外挂、脚本、共享账号",
    )),
    GuideSection("三、验收与结算", listOf(
        "打手完成后上传完成凭证，客户验收确认",
        "客户验收通过后按订单品类规则分账结算，结算款项计入打手收益",
        "订单服务费从订单金额中扣除，由资金收入方承担，标准见「费用公示」",
    )),
    GuideSection("四、取消、退款与纠纷", listOf(
        "订单验收前双方可协商退款；协商不成可发起纠纷",
        "纠纷双方可在纠纷详情页留言协商，平台客服将在 24 小时内介入并裁决",
    )),
    GuideSection("五、资金安全", listOf(
        "绕开平台私下交易的，平台不承担担保与赔付责任",
        "提现需完成实名认证并绑定有效收款账号，审核通过后到账",
    )),
)

/** 交易指南：按章节列出下单到结算的流程说明。 */
@Composable
fun TradeGuideScreen(onBack: () -> Unit) {
    LuyiPage("交易指南", onBack) {
        // spacedBy puts the card gap between the section cards, the note and the bottom spacer, so
        // none of them needs its own outer spacing.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
        ) {
            TRADE_GUIDE.forEach { section ->
                CardX {
                    SectionHead(section.title)
                    // Each string in a section becomes one bulleted row, in the order the list
                    // gives.
                    section.items.forEach { line ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                            // The dot is a separate Text in the Row, so a long line wraps within
                            // the width left beside the dot instead of running back under it.
                            Text("·", color = LuyiColor.primary, fontSize = 13.sp)
                            Spacer(Modifier.width(6.dp))
                            // At 13sp, the 20sp line height adds room between wrapped lines of the
                            // same item.
                            Text(line, color = LuyiColor.text2, fontSize = 13.sp, lineHeight = 20.sp)
                        }
                    }
                }
            }
            // The note comes after every section card, so it reads as the closing disclaimer of
            // the page.
            PageNote("以上为交易流程说明，具体以用户协议与订单页展示为准。")
            BottomSpacer()
        }
    }
}
