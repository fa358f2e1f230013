/*
 * Two Compose screens: a help centre that filters a fixed FAQ list by keyword, and a
 * fee-disclosure page built from a JSON object loaded by FeeNoticeViewModel. HelpScreen owns two
 * pieces of remembered state, the search text and the id of the one expanded question, and passes
 * both down to HelpSearchBar and FaqGroup, which report changes back through callbacks.
 * HelpFeeScreen starts a load, shows a loading or error page until data arrives, then reads nested
 * objects such as order, recharge, withdraw, member, price_rule and companion. It turns them into
 * bullet sections through DocSection, FeeGameCard, PricingRuleSection and HighValueFeeSection,
 * with pct formatting rates and memberPlanLines formatting plan rows.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.intFromObject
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

@Composable
fun HelpScreen(
    onBack: () -> Unit,
    onOpenFee: () -> Unit = {},
    onOpenService: () -> Unit = {},
) {
    // Holds the id of the single expanded question, with -1 meaning none; because only one int is
    // kept, opening a question closes whichever was open before. The value outlives filtering, so
    // a question hidden by a search is shown open again once it matches.
    var openKey by remember { mutableIntStateOf(-1) }
    // 关键词筛选：命中的问题才展示，折叠「有结果才显示」
    var keyword by remember { mutableStateOf("") }
    // The keyword is trimmed before matching, so a query of only spaces behaves like an empty one
    // and all groups are shown.
    val kw = keyword.trim()
    // When filtering, each group keeps only the FAQs whose question or answer contains the
    // keyword, ignoring case, and groups left with no hits are dropped entirely, yielding (title,
    // hits) pairs.
    val groups = if (kw.isEmpty()) FAQ_GROUPS else FAQ_GROUPS.mapNotNull { g ->
        val hit = g.second.filter { it.q.contains(kw, ignoreCase = true) || it.a.contains(kw, ignoreCase = true) }
        if (hit.isEmpty()) null else g.first to hit
    }
    // Page scrolling is turned off because the inner weighted Column scrolls on its own, which
    // keeps the search bar above it and the service bar below it in place.
    LuyiPage(title = "帮助中心", onBack = onBack, scrollable = false) {
        Column(Modifier.fillMaxSize()) {
            HelpSearchBar(keyword) { keyword = it }
            Column(
                Modifier.weight(1f).fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = LuyiDimen.PageH),
            ) {
                // The fee entry card stays at the top even when a search finds nothing.
                FeeEntryCard(onOpenFee)
                // An empty result replaces the whole FAQ list with one note that quotes the
                // trimmed keyword.
                if (groups.isEmpty()) {
                    PageNote("没有找到与「$kw」相关的问题，可点击底部「智能客服」直接提问。")
                } else groups.forEach { (title, faqs) ->
                    val gi = FAQ_GROUPS.indexOfFirst { it.first == title }
                    FaqGroup(title, faqs, gi, openKey) { openKey = it }
                }

                Spacer(Modifier.height(4.dp))
                PageNote("如需人工协助，可点击底部「智能客服」或前往「消息 → VIP 客服」联系我们（在线时间 9:00-23:00）。")
                BottomSpacer()
            }
            SmartServiceBar(onOpenService)
        }
    }
}

// Reads the current value of an int state.
private fun helpScreenIntValue(state: MutableIntState): Int {
    return state.intValue
}

// Reads the current value of a string state.
private fun helpScreenStringValue(state: MutableState<String>): String {
    return state.value
}

/**
 * A controlled field: it shows v and reports every edit through onValueChange, so the caller owns
 * the text and clearing is done by sending an empty string.
 */
@Composable
private fun HelpSearchBar(v: String, onValueChange: (String) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH, vertical = 8.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(LuyiColor.bg).padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Filled.Search, contentDescription = null,
            tint = LuyiColor.textFaint, modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(8.dp))
        // The placeholder and the text field share one Box, so the hint sits under the input area
        // and vanishes as soon as v is non-empty.
        Box(modifier = Modifier.weight(1f)) {
            // Placeholder shown while the query is empty
            if (v.isEmpty()) {
                Text(
                    text = "搜索问题，如「服务费」「提现」",
                    color = LuyiColor.textFaint, fontSize = 13.sp
                )
            }
            BasicTextField(
                value = v,
                onValueChange = onValueChange,
                singleLine = true,
                textStyle = TextStyle(color = LuyiColor.text, fontSize = 14.sp),
                cursorBrush = SolidColor(LuyiColor.primary),
                modifier = Modifier.fillMaxWidth()
            )
        }
        // The clear action appears only while there is text, and tapping it sends "" through the
        // same callback used for typing.
        if (v.isNotEmpty()) {
            Spacer(Modifier.width(8.dp))
            Text(
                text = "清空", fontSize = 12.sp, color = LuyiColor.primary,
                modifier = Modifier.clickable { onValueChange("") }
            )
        }
    }
}

// === 费用说明 ===

@Composable
private fun FeeEntryCard(onClick: () -> Unit) {
    // The whole card is the tap target and forwards to onClick, which for HelpScreen is onOpenFee
    // and defaults to doing nothing.
    CardX(modifier = Modifier.padding(bottom = LuyiDimen.cardGap), onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("费用公示", color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text("查看", color = LuyiColor.textSecondary, fontSize = 12.sp)
        }
    }
}

// Smart service entry bar with a divider on top; tapping the bar calls onClick.
@Composable
private fun SmartServiceBar(onClick: () -> Unit) {
    // The divider and the Row are emitted as two siblings, so they stack only because the caller
    // places this inside a Column.
    Box(Modifier.fillMaxWidth().height(1.dp).background(LuyiColor.line))
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(LuyiColor.white)
            .clickable { onClick() }
            .padding(horizontal = LuyiDimen.pageH, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 机器人图标
        Box(
            Modifier.size(36.dp).clip(RoundedCornerShape(50)).background(LuyiColor.primarySoft),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Filled.SmartToy, contentDescription = null,
                modifier = Modifier.size(20.dp), tint = LuyiColor.primary)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text("智能客服 · 快速解答", color = LuyiColor.text,
                fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text("费用、提现、订单问题随时提问", color = LuyiColor.textFaint, fontSize = 11.sp)
        }
        Box(
            Modifier.clip(RoundedCornerShape(16.dp))
                .background(Brush.horizontalGradient(listOf(LuyiColor.primaryLight, LuyiColor.primary)))
                .padding(horizontal = 14.dp, vertical = 7.dp)
        ) {
            Text("去提问", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Draws a group heading and one card per FAQ; tapping a card sends its id to onToggle, or -1 when
 * that card is already the expanded one, which closes it.
 */
@Composable
private fun FaqGroup(title: String, items: List<Faq>, offset: Int, expanded: Int, onToggle: (Int) -> Unit) {
    SectionHead(title)
    items.forEachIndexed { i, f ->
        // Each question gets a unique id from its group offset and its index in the group.
        val gi = offset * 100 + i
        CardX(Modifier.padding(bottom = 8.dp), onClick = { onToggle(if (expanded == gi) -1 else gi) }) {
            Column {
                Row {
                    Text(f.q, color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Icon(if (expanded == gi) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, contentDescription = null, tint = LuyiColor.primary, modifier = Modifier.size(18.dp))
                }
                if (expanded == gi) {
                    Spacer(Modifier.height(8.dp))
                    Text(f.a, color = LuyiColor.text2, fontSize = 13.sp, lineHeight = 20.sp)
                }
            }
        }
    }
}

/**
 * Turns a fraction into a percent label: whole percents drop the decimals and others keep one,
 * e.g. 0.25 gives "25%" and 0.125 gives "12.5%".
 */
private fun pct(rate: Double): String {
    val p = rate * 100.0
    val l = p.toLong()
    // The comparison against the truncated Long is what tells whole numbers apart; the one-decimal
    // branch formats with the default locale.
    return if (p == l.toDouble()) "$l%" else "%.1f%%".format(p)
}

/** 把会员套餐渲染成说明文案；plans 为空时返回空列表，原价为空、为 0.00 或与现价相同时不显示原价。 */
private fun memberPlanLines(plans: JsonObject?): List<String> {
    if (plans == null) return emptyList()
    val lines = mutableListOf<String>()
    // Plans for "accept" are listed before those for "publish", and within each scene any entry
    // that is not a JSON object is skipped.
    listOf("accept" to "接单会员", "publish" to "发单会员").forEach { (scene, title) ->
        (plans.list(scene) ?: emptyList()).mapNotNull { it as? JsonObject }.forEach { p ->
            val name = p.str("name").ifBlank { "套餐" }
            val days = p.intFromObject("duration_days")
            val price = p.str("price")
            val origin = p.str("origin_price")
            // With price "30.00" and origin "50.00" this yields "（原价 ¥50.00）"; an origin of
            // "30.00", "0.00" or blank yields nothing.
            val strike = if (origin.isBlank() || origin == "0.00" || origin == price) "" else "（原价 ¥$origin）"
            // E.g. title 接单会员, name 月卡, 30 days and the prices above give "接单会员 · 月卡（30
            // 天）：¥30.00（原价 ¥50.00）".
            lines += "$title · $name（$days 天）：¥$price$strike"
        }
    }
    return lines
}

/** 费用公示页：加载费用数据并按区块展示各项收费标准 */
@Composable
fun HelpFeeScreen(onBack: () -> Unit, model: FeeNoticeViewModel = viewModel()) {
    // Keyed on Unit, so load runs once when the screen enters composition and not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    // Shows only the status page and returns early; the !! holds because the error branch is
    // reached only when loading is false, which under the outer condition means error is non-null.
    // Retry calls load again.
    if (model.loading || model.error != null) {
        LuyiPage("费用公示", onBack) {
            if (model.loading) LoadingBox()
            else ErrorBox(model.error!!) { model.load() }
        }
        return
    }
    // Data may still be null here, in which case every sub-object is null and the sections below
    // fall back to empty text or defaults.
    val d = model.data
    val order = d?.obj("order")
    val recharge = d?.obj("recharge")
    val withdraw = d?.obj("withdraw")
    val member = d?.obj("member")
    val priceRule = d?.obj("price_rule")
    val companion = d?.obj("companion")
    val ctx = LocalContext.current
    // Rates arrive as strings; missing or unparsable values become 0.0 and therefore show as "0%".
    val rechargeRate = recharge?.str("rate")?.toDoubleOrNull() ?: 0.0
    val withdrawRate = withdraw?.str("rate")?.toDoubleOrNull() ?: 0.0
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

            // The per-game fee table appears only when the order object lists at least one game
            // object.
            if (games.isNotEmpty()) {
                SectionHead("二、各游戏服务费标准")
                games.forEach { FeeGameCard(it) }
            }

            // Missing recharge values interpolate as empty text, so a line reads like "最低 ¥"
            // rather than being hidden.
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

            // price_rule and companion feed the pricing and wage parameters, and link taps open
            // the URL using the current Context.
            PricingRuleSection(priceRule, companion) { openUrl(ctx, it) }
            Spacer(Modifier.height(LuyiDimen.cardGap))
            // Receives the whole order object; the section reads its high_value child and draws
            // nothing when that is absent.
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

// Draws one fee game card: its name, the column labels, a row of designated and
// normal fees per order range, and an optional note.
@Composable
private fun FeeGameCard(game: JsonObject) {
    CardX(modifier = Modifier.padding(bottom = 10.dp)) { Column {
        Text(game.str("name"), fontSize = 14.sp, color = LuyiColor.text, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(8.dp))
        Row(Modifier.fillMaxWidth().padding(bottom = 4.dp)) {
            Text("订单金额", Modifier.weight(1.25f), fontSize = 11.sp, color = LuyiColor.textFaint)
            Text("指定单", Modifier.weight(1f), fontSize = 11.sp, color = LuyiColor.textFaint)
            Text("常规单", Modifier.weight(1f), fontSize = 11.sp, color = LuyiColor.textFaint)
        }
        // Entries that are not objects are skipped; each row uses the 1.25:1:1 weights of the
        // header so the three columns line up.
        game.list("rows").forEach {
            val r = it as? JsonObject ?: return@forEach
            Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                Text(r.str("range"), Modifier.weight(1.25f), fontSize = 12.sp, color = LuyiColor.text2, lineHeight = 17.sp)
                Text(r.str("designated"), Modifier.weight(1f), fontSize = 12.sp, color = LuyiColor.text, fontWeight = FontWeight.SemiBold, lineHeight = 17.sp)
                Text(r.str("normal"), Modifier.weight(1f), fontSize = 12.sp, color = LuyiColor.text, fontWeight = FontWeight.SemiBold, lineHeight = 17.sp)
            }
        }
        // The note and its spacer appear only for a non-blank note.
        if (game.str("note").isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(game.str("note"), fontSize = 11.sp, color = LuyiColor.textFaint, lineHeight = 16.sp)
        }
    } }
}

/**
 * Draws a titled card with each string as a bullet row; an empty list leaves just the heading.
 */
@Composable
private fun DocSection(title: String, lines: List<String>) {
    CardX {
        Column {
            SectionHead(title)
            lines.forEach { line ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                    Text("·", color = LuyiColor.primary, fontSize = 13.sp)
                    Spacer(Modifier.width(6.dp))
                    Text(line, color = LuyiColor.text2, fontSize = 13.sp, lineHeight = 20.sp)
                }
            }
        }
    }
}

/**
 * The same bullet row DocSection draws, used where rule lines are mixed with a link row in one
 * card.
 */
@Composable
private fun RuleLine(s: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
        Text("·", color = LuyiColor.primary, fontSize = 13.sp)
        Spacer(Modifier.width(6.dp))
        Text(s, color = LuyiColor.text2, fontSize = 13.sp, lineHeight = 20.sp)
    }
}

// Pricing rule section: reads the pricing and wage settings and lays out the
// rule lines and, when both title and URL are set, the wage document link.
@Composable
private fun PricingRuleSection(pricing: JsonObject?, wage: JsonObject?, onOpenUrl: (String) -> Unit) {
    // Blank or missing bounds fall back to "5" and "5000000", and a missing or unparsable
    // surcharge rate falls back to 0.6.
    val min = pricing?.str("min").orEmpty().ifBlank { "5" }
    val max = pricing?.str("max").orEmpty().ifBlank { "5000000" }
    val rate = pricing?.str("live_surcharge_rate")?.toDoubleOrNull() ?: 0.6
    val minWage = wage?.str("min_hourly_wage").orEmpty()
    val region = wage?.str("wage_region").orEmpty()
    val docUrl = wage?.str("wage_doc_url").orEmpty()
    val docTitle = wage?.str("wage_doc_title").orEmpty()
    // Falls back to 24 hours only when the wage object itself is absent.
    val maxHours = wage?.intFromObject("max_hours") ?: 24
    // Joins the region and the hourly wage with its unit suffix, skipping blank parts; with a
    // blank region only the wage part remains, and with both blank the line is empty.
    val wageLine = listOf(region, if (minWage.isNotBlank()) "$minWage \u5143/\u5c0f\u65f6" else "")
        .filter { it.isNotBlank() }
        .joinToString(" ")

    CardX {
        Column {
            SectionHead("\u4e03\u3001\u8ba2\u5355\u5b9a\u4ef7\u89c4\u5219")
            RuleLine("\u670d\u52a1\u8d39\u7528\u533a\u95f4\uff1a\u00a5$min ~ \u00a5$max 元")
            RuleLine("直播服务加价：勾选直播服务后，平台按服务费用的 ${pct(rate)} 加收（服务费用 × ${pct(rate)}）")
            RuleLine("陪玩最低时薪：$wageLine，建议不低于文件时薪；陪玩最高服务时长 $maxHours 小时")
            // The document link is drawn only when both title and URL are non-blank; tapping the
            // title passes the URL to onOpenUrl.
            if (docTitle.isNotBlank() && docUrl.isNotBlank()) {
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 3.dp),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
                ) {
                    Text("\u00b7", fontSize = 13.sp, color = LuyiColor.Primary)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        docTitle, fontSize = 13.sp, color = LuyiColor.Primary, lineHeight = 20.sp,
                        textDecoration = TextDecoration.Underline,
                        modifier = Modifier.clickable { onOpenUrl(docUrl) },
                    )
                }
            }
        }
    }
}

/** 高价值订单服务费：标题、说明与各档位上限；无 high_value 时不显示。 */
@Composable
private fun HighValueFeeSection(fees: JsonObject?) {
    // Returns before drawing anything when there is no order object or it has no high_value
    // object.
    val h = fees?.obj("high_value") ?: return
    // A blank title falls back to a default heading, which is always prefixed with the section
    // number.
    val title = h.str("title").ifBlank { "高价值订单平台服务费" }
    val note = h.str("note")
    val tiers = h.list("tiers").mapNotNull { it as? JsonObject }
    CardX {
        Column {
            SectionHead("八、$title")
            if (note.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(note, color = LuyiColor.text2, fontSize = 13.sp, lineHeight = 20.sp)
            }
            // A tier with range "1000-5000" and cap "50" reads "1000-5000 → 上限 50 元"; entries that
            // are not objects were already dropped above.
            for (t in tiers) {
                Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.Top) {
                    Text("·", color = LuyiColor.primary, fontSize = 13.sp)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "${t.str("range")} → 上限 ${t.str("cap")} 元",
                        color = LuyiColor.text2, fontSize = 13.sp, lineHeight = 20.sp,
                    )
                }
            }
        }
    }
}
