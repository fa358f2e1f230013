package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.str
import com.jalralio.esports.openUrl
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import com.jalralio.esports.ui.theme.LuyiTextSize
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** 费用公示页：加载费用数据并按区块展示各项收费标准 */
@Composable
fun HelpFeeScreen(onBack: () -> Unit, model: FeeNoticeViewModel = viewModel()) {
    // Keyed on Unit, so it loads once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    // Render only the loading or error state and stop here; the `!!` holds because `error` is
    // non-null whenever `loading` is false on this branch. Retry calls `load()` again.
    if (model.loading || model.error != null) {
        LuyiPage("费用公示", onBack) {
            if (model.loading) LoadingBox()
            else ErrorBox(model.error!!) { model.load() }
        }
        return
    }
    // `data` can still be null after a successful load. Every lookup below is nullable, so the
    // page then renders with blank values instead of failing.
    val d = model.data
    val order = d?.obj("order")
    val recharge = d?.obj("recharge")
    val withdraw = d?.obj("withdraw")
    val member = d?.obj("member")
    val priceRule = d?.obj("price_rule")
    val companion = d?.obj("companion")
    val ctx = LocalContext.current
    // A missing or non-numeric rate becomes 0.0, so `pct` shows a zero rate rather than throwing.
    val rechargeRate = recharge?.str("rate")?.toDoubleOrNull() ?: 0.0
    val withdrawRate = withdraw?.str("rate")?.toDoubleOrNull() ?: 0.0
    // Entries that are not JSON objects are silently dropped.
    val games = (order?.list("games") ?: emptyList()).mapNotNull { it as? JsonObject }
    // 键缺失→空列表，为空时由下方 UI 兜底
    val memberBenefits = (member?.list("benefits") ?: emptyList()).mapNotNull { (it as? JsonPrimitive)?.content }.filter { it.isNotBlank() }
    val memberPlanLines = memberPlanLines(member?.obj("plans"))

    LuyiPage("费用公示", onBack) {
        Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
            CardX { Text("以下为平台当前执行的费用标准，应用内所有下单、充值、提现入口与实付金额均以此为准（0 系统参数硬编码）。", fontSize = LuyiTextSize.small, color = LuyiColor.muted, lineHeight = 20.sp) }
            Spacer(Modifier.height(LuyiDimen.cardGap))

            DocSection("一、订单服务费怎么算", listOf(
                "计费方式：按「游戏 + 单类型 + 订单金额区间」计费，标准固定不变",
                "指定单：客户指定打手下单（系统会指定给该打手）",
                "常规单：未指定打手，进入接单大厅由打手接单",
                "优质单：暂未启用",
                "承担方：从订单金额中扣除，由资金收入方（打手 / 俱乐部）承担；发单人支付的订单金额全额进入平台托管",
                "展示位置：确认订单页、订单详情、收支明细中逐笔展示",
            ))
            Spacer(Modifier.height(LuyiDimen.cardGap))

            // With no game entries, section two is left out entirely, heading included.
            if (games.isNotEmpty()) {
                SectionHead("二、各游戏服务费标准")
                games.forEach { FeeGameCard(it) }
            }

            // A missing limit renders as an empty string, so the line shows a bare "¥".
            val fMin = recharge?.str("fee_min_small") ?: ""
            val fThr = recharge?.str("fee_min_threshold") ?: ""
            val fLarge = recharge?.str("fee_min_large") ?: ""
            val fMax = recharge?.str("fee_max") ?: ""
            val aMin = recharge?.str("amount_min") ?: ""
            val aMax = recharge?.str("amount_max") ?: ""
            DocSection("三、充值服务费", listOf(
                "费率：充值金额的 ${pct(rechargeRate)}，在充值金额之外另计",
                "单笔限额：最低 ¥$fMin（充值金额低于 ¥$fThr 时）、¥$fLarge（达到该金额及以上时），最高 ¥$fMax",
                "充值金额：单次 ¥$aMin ~ ¥$aMax",
                "结算方式：实付 = 充值金额 + 服务费，充值金额全额到账",
            ))
            Spacer(Modifier.height(LuyiDimen.cardGap))

            DocSection("四、提现服务费", listOf(
                "费率：提现金额的 ${(withdraw?.str("rate_text") ?: "").ifBlank { pct(withdrawRate) }}",
                "单笔限额：最低 ¥${withdraw?.str("fee_min") ?: ""}，最高 ¥${withdraw?.str("fee_max") ?: ""}",
                "提现金额：单笔 ¥${withdraw?.str("amount_min") ?: ""} ~ ¥${withdraw?.str("amount_max") ?: ""}，单日累计上限 ¥${withdraw?.str("daily_max") ?: ""}",
                "结算方式：从提现金额中扣除，到账 = 提现金额 − 服务费",
                "审核通过后按所选渠道打款；如持有「提现服务费减免」权益卡，系统自动抵扣本次服务费",
            ))
            Spacer(Modifier.height(LuyiDimen.cardGap))

            // 会员优惠：非空才渲染返回内容，否则兜底两行
            if (memberBenefits.isEmpty()) {
                DocSection("五、会员优惠", listOf(
                    "订单服务费：按上述标准执行，会员不再额外折扣",
                    "充值 / 提现服务费：会员与非会员同价，不再单独折扣",
                ))
            } else DocSection("五、会员优惠", memberBenefits)
            Spacer(Modifier.height(LuyiDimen.cardGap))

            // 会员费用公示：有套餐行时才显示
            if (memberPlanLines.isNotEmpty()) {
                DocSection("六、会员费用公示", memberPlanLines)
                Spacer(Modifier.height(LuyiDimen.cardGap))
            }

            // Link taps are opened through the context captured during composition.
            PricingRuleSection(priceRule, companion) { openUrl(ctx, it) }
            Spacer(Modifier.height(LuyiDimen.cardGap))
            HighValueFeeSection(order)
            Spacer(Modifier.height(LuyiDimen.cardGap))

            DocSection("九、其他说明", listOf(
                "接单押金：由接单方按保证金规则冻结，订单完成或取消后解冻，不构成平台收费",
                "以上为标准公示；标准调整时本页同步更新，实际以确认订单页与订单详情展示的金额为准",
                "最近更新：${d?.str("updated_at") ?: ""}",
                "对费用有疑问，可通过「帮助中心 → 智能客服」或「消息 → VIP 客服」咨询",
            ))
            Spacer(Modifier.height(4.dp))
            PageNote("本页为费用公示，不构成价格承诺；平台如调整收费标准将提前在本页更新并公告。")
            BottomSpacer()
        }
    }
}
