/*
 * Renders the order confirmation page for a draft order held by ConfirmViewModel. The page shows a
 * summary, cards for price and time, account, contact, guarantee level, game note, deposits,
 * coupon and rules, and a pay bar pinned to the bottom. Each card reads fields from the view model
 * and writes edits straight back through lambdas, so there is no local copy to sync. One local
 * string picks which of three bottom sheets (price, contact, coupon) is drawn over the page, and
 * each sheet body resets that string when done. Payment goes through vm.submit with the caller's
 * onResult, and a missing draft shows a note and navigates back.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.openUrl
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.GlassDialog
import com.jalralio.esports.ui.common.GlassSegmented
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.LuyiTopBar
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.luyiGlassPanel
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import kotlinx.coroutines.delay
import com.jalralio.esports.core.net.money

/* ---------- 颜色 ---------- */

/**
 * Values are ARGB with a leading FF alpha, so every color here is fully opaque.
 * Ink is internal so other screens in this module can use it; the other colours stay private to
 * this file.
 */
internal val Ink = Color(0xFF23203A)
private val PathGray = Color(0xFF8A879C)
private val ChipBorder = Color(0xFFB8D2FF)
private val TitleTip = Color(0xFFB3B0C2)
private val TipBg = Color(0xFFFFF4E5)
private val TipFg = Color(0xFFB9701C)
private val SoftBg = Color(0xFFF7F8FB)
private val DividerColor = Color(0xFFE6E4EE)
private val SegTip = Color(0xFFE08A8A)
/**
 * Also the colour of the required-field asterisk in RequiredInputRow and ContactCard.
 */
private val ReqRed = Color(0xFFFF3D2E)          // 星号红
private val FillBg = Color(0xFFE8F1FF)
private val Placeholder = Color(0xFFB3B0C2)
private val FieldDivider = Color(0xFFF0EEF4)
private val GBorder = Color(0xFFE8E6EE)
private val GOnBg = Color(0xFFF2F7FF)
private val GFee = Color(0xFFE8431C)
private val GX = Color(0xFFC2BFD0)
/**
 * These three are internal, not private, so other screens in the module can style numbered rule
 * rows the same way.
 */
internal val RuleNoBg = Color(0xFFFFEDE5)
internal val RuleNoFg = Color(0xFFFF5A1F)
internal val RuleText = Color(0xFF6A677C)
private val TotalRed = Color(0xFFFF5A1F)     // 优惠金额高亮
private val PbSub = Color(0xFF9A96A8)

// Whole amounts are shown without decimals, others with two.
internal fun amountText(v: Double) = if (v % 1.0 == 0.0) v.toInt().toString() else "%.2f".format(v)

/**
 * Maps a contact type key to its field label: "wechat" and "qq" get their own labels, and every
 * other value, including "phone" and an empty string, falls back to the phone-number label.
 */
private fun contactLabel(type: String) = when (type) {
    "wechat" -> "微信号"
    "qq" -> "QQ 号"
    else -> "手机号"
}

/**
 * Placeholder counterpart of contactLabel with the same fallback: any key other than "wechat" or
 * "qq" gets the phone-number hint.
 */
private fun contactPlaceholder(type: String) = when (type) {
    "wechat" -> "请输入微信号"
    "qq" -> "请输入 QQ 号"
    else -> "请输入手机号"
}

/**
 * Entry composable for the page; onResult defaults to a no-op and is only handed on to vm.submit,
 * which decides when to call it with an order id.
 */
@Composable
fun ConfirmScreen(onBack: () -> Unit, onResult: (orderId: Int) -> Unit = {}) {
    val context = LocalContext.current
    // viewModel() scopes the model to the current ViewModelStoreOwner, so the draft, the edits and
    // the submitting flag survive recomposition and configuration changes.
    val vm: ConfirmViewModel = viewModel()

    // flash 提示
    LaunchedEffect(vm.flash) {
        // The effect is keyed on vm.flash, so each new message restarts it; clearing flash after
        // the toast keeps the same message from showing twice, and the restart caused by the null
        // is skipped by let.
        vm.flash?.let { toast(context, it); vm.flash = null }
    }
    // 无草稿兜底：提示后回退
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the check runs once when the screen enters composition; a draft that
        // becomes null later does not trigger another toast or back navigation.
        if (vm.draft == null) {
            toast(context, "请先选择发单信息")
            // Waits 700 ms so the toast is visible before the screen pops.
            delay(700)
            onBack()
        }
    }

    // Empty string means no sheet; "price", "contact" and "coupon" match the when branches below,
    // and any other value draws nothing.
    var sheet by remember { mutableStateOf("") }

    // The Box stacks the bottom sheets and the dialog above the page content, and imePadding lifts
    // everything above the soft keyboard so focused fields stay visible.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LuyiColor.bg_0d7)
            .imePadding()
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            LuyiTopBar("确认订单", onBack = onBack)
            val draft = vm.draft
            // While the launch effect above waits to navigate back, the body shows only this note,
            // so no card ever reads a null draft.
            if (draft == null) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    PageNote("请先选择发单信息")
                }
            } else {
                // weight(1f) gives the scrolling column all height left over after the top bar and
                // PayBar, so the pay bar stays pinned while the cards scroll.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 12.dp)
                ) {
                    Spacer(Modifier.height(14.dp))
                    SummaryBlock(draft)
                    Spacer(Modifier.height(10.dp))
                    // Card callbacks only set the sheet key; the matching overlay is drawn by the
                    // when block after this Column.
                    PriceCard(vm) { sheet = "price" }
                    Spacer(Modifier.height(10.dp))
                    AccountCard(vm)
                    Spacer(Modifier.height(10.dp))
                    ContactCard(vm) { sheet = "contact" }
                    Spacer(Modifier.height(10.dp))
                    GuaranteeCard(vm)
                    Spacer(Modifier.height(10.dp))
                    GameNoteCard(vm)
                    Spacer(Modifier.height(10.dp))
                    DepositCard(vm)
                    Spacer(Modifier.height(10.dp))
                    CouponCard(vm) { sheet = "coupon" }
                    Spacer(Modifier.height(10.dp))
                    RulesCard()
                    BottomSpacer(16)
                }
                // PayBar disables its own button while vm.submitting is true, which keeps repeat
                // taps from calling submit again during a request.
                PayBar(vm) { vm.submit(onResult) }
            }
        }

        // ── 底部弹层 ──
        when (sheet) {
            "contact" -> ConfirmSheet("请选择联系方式", onClose = { sheet = "" }) {
                // Each sheet body gets a done callback that clears the key, and ConfirmSheet gets
                // the same reset for backdrop and close-icon taps, so every exit path closes the
                // sheet the same way.
                ContactSheetBody(vm) { sheet = "" }
            }
            "price" -> ConfirmSheet("编辑价格和时间", onClose = { sheet = "" }) {
                PriceSheetBody(vm) { sheet = "" }
            }
            "coupon" -> ConfirmSheet("选择优惠券", onClose = { sheet = "" }) {
                CouponSheetBody(vm) { sheet = "" }
            }
        }

        // ── 智能出码关闭提示 ──
        if (vm.showSmartOff) {
            // Dismissing and confirming both clear showSmartOff, and the dialog is only in
            // composition while that flag is true.
            GlassDialog(
                visible = true,
                onDismiss = { vm.showSmartOff = false },
                title = "提示",
                confirmText = "知道了",
                onConfirm = { vm.showSmartOff = false },
                content = {
                    Text("正在使用智能出码，关闭前请前往订单完成", fontSize = 13.sp, color = LuyiColor.brand_soft_icon_bg,
                        textAlign = TextAlign.Center)
                },
            )
        }
    }
}

// Headline (rank range or note), the game / region / server path and the service type chip.
@Composable
private fun SummaryBlock(draft: PublishDraft) {
    // The headline shows the rank range only when both ends are non-empty, with the hero count
    // appended when it is above zero; for example rankFrom "A", rankTo "B", heroCount 3 gives "A -
    // B 英雄3". If either end is empty it shows draft.note instead.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp)) {
        Text(
            text = if (draft.rankFrom.isNotEmpty() && draft.rankTo.isNotEmpty()) {
                "${draft.rankFrom} - ${draft.rankTo}${if (draft.heroCount > 0) " 英雄${draft.heroCount}" else ""}"
            } else draft.note,
            color = Ink,
            fontSize = 20.sp,
            fontWeight = FontWeight.Black,
            lineHeight = 28.sp
        )
        Spacer(Modifier.height(7.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Blank parts are dropped before joining, so gameName "X", region "" and serverName
            // "Y" give "X / Y" with no empty slot.
            Text(
                listOf(draft.gameName, draft.region, draft.serverName).filter { it.isNotBlank() }.joinToString(" / "),
                color = PathGray,
                fontSize = 12.sp
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = draft.serviceTypeName,
                modifier = Modifier.clip(RoundedCornerShape(12.dp)).border(1.dp, ChipBorder, RoundedCornerShape(12.dp)).padding(horizontal = 9.dp, vertical = 2.dp),
                color = LuyiColor.primary,
                fontSize = 11.sp
            )
        }
    }
}

// Price card on the confirmation page: price, service time and live-service surcharge.
@Composable
private fun PriceCard(model: ConfirmViewModel, onEdit: () -> Unit) {
    // The context is read here, outside the click lambda, because LocalContext can only be read
    // during composition; the wage-document link needs it to open the URL.
    val context = LocalContext.current
    CardX {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("价格与时限", color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                Text("↺ 点击修改", color = LuyiColor.primary, fontSize = 12.sp, modifier = Modifier.clickable { onEdit() })
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth().padding(top = 10.dp)
                    .clip(RoundedCornerShape(6.dp)).background(TipBg)
                    .padding(horizontal = 10.dp, vertical = 9.dp),
            ) {
                Text("温馨提示：当使用推荐价或更高价时，您的订单将进入优质区，将获得更快的上号速度以及更高品质的服务！", color = TipFg, fontSize = 11.sp, lineHeight = 17.sp)
            }

            // 陪练订单：《最低工资标准》说明 + 文件链接
            if (model.isCompanion) {
                Column(modifier = Modifier.fillMaxWidth().padding(top = 10.dp)) {
                    val doc = model.wageDocTitle.ifBlank { "最低工资标准" }
                    Text(
                        "服务费用基于智能发单算法和《$doc》（${model.wageRegion} ${model.wageMin} 元/小时）推荐，建议您不低于文件时薪，您可以手动修改。",
                        color = LuyiColor.danger, fontSize = 11.sp, lineHeight = 17.sp,
                    )
                    // The link is drawn only when both title and URL are non-blank, so the notice
                    // can appear without a tappable document.
                    if (model.wageDocTitle.isNotBlank() && model.wageDocUrl.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            model.wageDocTitle,
                            color = LuyiColor.primary, fontSize = 11.sp,
                            textDecoration = TextDecoration.Underline,
                            modifier = Modifier.clickable { openUrl(context, model.wageDocUrl) },
                        )
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp)
                    .clip(RoundedCornerShape(8.dp)).background(SoftBg)
                    .padding(vertical = 18.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        // A blank price is shown as "0" and a blank hours value as "24". This
                        // changes only the display, not the model values that submit reads.
                        Text(model.price.ifBlank { "0" }, color = Ink, fontSize = 26.sp, fontWeight = FontWeight.Black)
                        Text(" 元", color = PathGray, fontSize = 12.sp)
                    }
                    Spacer(Modifier.height(5.dp))
                    Text("服务费用", color = PathGray, fontSize = 12.sp)
                }
                Box(modifier = Modifier.width(1.dp).height(35.dp).background(DividerColor))
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(model.hours.ifBlank { "24" }, color = Ink, fontSize = 26.sp, fontWeight = FontWeight.Black)
                        Text(" 小时", color = PathGray, fontSize = 12.sp)
                    }
                    Spacer(Modifier.height(5.dp))
                    Text("服务时间", color = PathGray, fontSize = 12.sp)
                }
            }

            // 直播服务加价：勾选了直播服务时显示
            if (model.isLive) {
                // The rate is turned into a whole percent by truncation: 0.25 gives "25%" and
                // 0.125 gives 12.5, cut to "12%".
                val pct = (model.liveRate * 100).toInt().toString() + "%"
                Box(
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp)
                        .clip(RoundedCornerShape(6.dp)).background(TipBg)
                        .padding(horizontal = 10.dp, vertical = 9.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The fee itself is formatted by amountText, so 7.0 shows as "¥7" and 7.5 as
                    // "¥7.50".
                    Text(
                        "直播服务加价（服务费用 × $pct）：¥${amountText(model.liveFee)}",
                        color = TipFg, fontSize = 11.sp, lineHeight = 17.sp,
                    )
                }
                // 提醒返回上一步可取消直播服务加价
                Text(
                    "此单勾选了直播服务加价 $pct，如取消请返回上一步",
                    modifier = Modifier.padding(top = 6.dp),
                    color = ReqRed, fontSize = 11.sp, lineHeight = 17.sp,
                )
            }
        }
    }
}

// The account card of the confirm screen.
@Composable
private fun AccountCard(model: ConfirmViewModel) = CardX {
    Column(Modifier.fillMaxWidth()) {
        Text("账号信息", color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        // Segment index 1 is selected only when loginMethod is "password", and every other value
        // selects index 0; tapping writes back either "password" or "scan".
        GlassSegmented(
            items = listOf(0 to "扫码上号", 1 to "账号密码"),
            selected = if (model.loginMethod == "password") 1 else 0,
            onSelected = { model.loginMethod = if (it == 1) "password" else "scan" },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(9.dp))
        Text(
            text = if (model.loginMethod == "scan")
                "打手上号时需要您协助进行游戏扫码登录，请确保您的联系方式保持顺畅。"
            else
                "平台不保存游戏密码，打手接单后请通过平台聊天与对方安全传递。",
            color = SegTip,
            fontSize = 11.sp,
            lineHeight = 17.sp,
        )
        // The role name is written to the model as typed, with no trimming or length check here.
        RequiredInputRow("游戏角色名", model.roleName, "请填写", KeyboardType.Text) { model.roleName = it }
    }
}

/* ---------- 可复用小件 ---------- */

@Composable
private fun SectionHeader(
    icon: String,
    iconColor: androidx.compose.ui.graphics.Color,
    iconBg: androidx.compose.ui.graphics.Color,
    title: String,
    tip: String,
    trailing: String? = null,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier.size(28.dp).clip(RoundedCornerShape(9.dp)).background(iconBg),
            contentAlignment = Alignment.Center,
        ) { Text(icon, color = iconColor, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
        Spacer(Modifier.width(9.dp))
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.Bottom) {
            Text(title, color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(6.dp))
            Text(tip, color = TitleTip, fontSize = 11.sp)
        }
        if (trailing != null) {
            Text(trailing, color = LuyiColor.primary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
private fun FieldLabel(text: String, required: Boolean = false) {
    Text(
        text = buildAnnotatedString {
            if (required) {
                withStyle(SpanStyle(color = LuyiColor.danger, fontWeight = FontWeight.Bold)) { append("* ") }
            }
            append(text)
        },
        color = LuyiColor.sub,
        fontSize = 11.sp,
        modifier = Modifier.padding(bottom = 4.dp),
    )
}

@Composable
private fun GameNoteCard(model: ConfirmViewModel) {
    // The placeholder and the text field share one Box, so the hint is drawn underneath the empty
    // field and disappears as soon as gameNote has any character.
    CardX {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.Bottom) {
                Text("游戏说明", color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text("（选填，100 字以内）", color = TitleTip, fontSize = 11.sp)
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 9.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(SoftBg)
                    .padding(11.dp),
            ) {
                // Placeholder shown while the note is empty
                if (model.gameNote.isEmpty()) {
                    Text(
                        "此处仅填写账号相关信息；初始段位、目标段位、指定英雄等额外要求请写在订单需求中",
                        color = Placeholder, fontSize = 13.sp, lineHeight = 19.sp,
                    )
                }
                BasicTextField(
                    value = model.gameNote,
                    onValueChange = { if (it.length <= 100) model.gameNote = it },
                    textStyle = TextStyle(color = LuyiColor.text, fontSize = 13.sp, lineHeight = 19.sp),
                    cursorBrush = SolidColor(LuyiColor.primary),
                    modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp),
                )
            }
        }
    }
}

@Composable
private fun ConfirmBottomBar(model: ConfirmViewModel, canOrder: Boolean, orderLoading: Boolean, onOrder: () -> Unit) {
    val priceText = "¥" + (if (model.unitPrice > 0) money(model.unitPrice) else "—")
    val unitText = model.countMin.let { if (it <= 1) "¥${money(model.unitPrice)}" else "¥${money(model.unitPrice)}×${model.count}" }
    val btnLabel = when {
        orderLoading -> "提交中…"
        !model.orderingEnabled -> "暂不可下单"
        !canOrder -> "请填写游戏账号/密码"
        else -> "立即下单"
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(LuyiColor.card)
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .navigationBarsPadding(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text("预计支付", color = TitleTip, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
            Row(verticalAlignment = Alignment.Bottom) {
                Text(priceText, color = LuyiColor.pay, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
                Spacer(Modifier.width(5.dp))
                Text(unitText, color = TitleTip, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        PrimaryButton(
            text = btnLabel,
            width = 116.dp, height = 44.dp,
            enabled = model.orderingEnabled && canOrder,
            loading = orderLoading,
            onClick = onOrder,
        )
    }
}

@Composable
private fun DepositCard(model: ConfirmViewModel) {
    // Both deposits are kept as raw strings; the Number keyboard only changes the on-screen keys,
    // and nothing here filters non-digits pasted into the fields.
    CardX {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text("保证金设置", color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            InputRow(
                "安全保证金（元）", model.safetyDeposit, "推荐金额", KeyboardType.Number,
            ) { model.safetyDeposit = it }
            InputRow(
                "效率保证金（元）", model.efficiencyDeposit, "推荐金额", KeyboardType.Number,
            ) { model.efficiencyDeposit = it }
        }
    }
}

@Composable
private fun RulesCard() {
    // Static rule list: the four rows do not depend on the model.
    CardX {
        Text("赛事规则", color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        RuleRow("打满场次", "参与比赛数大于等于总点播次数；未达即失败，保证金全额退回")
        RuleRow("上麦互动", "存在成功上麦并在已完成点播直播间获得观众投票")
        RuleRow("被切观众厅", "赛期内被切观众厅数≤1次，否则审查得零")
        RuleRow("连续跳转", "赛期内连续跳转≤1次")
    }
}

@Composable
private fun RuleRow(k: String, v: String) {
    // Key above value, each row padded 6 dp top and bottom, so rows sit 12 dp apart.
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(k, color = LuyiColor.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(2.dp))
        Text(v, color = LuyiColor.textFaint, fontSize = 12.sp)
    }
}

@Composable
private fun CouponCard(model: ConfirmViewModel, onClick: () -> Unit) {
    CardX {
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onClick() }.padding(vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("优惠券", color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // Label priority: a positive discount shows as "-¥" plus the amount (couponCut 5.0
            // gives "-¥5"); otherwise an empty coupon list shows the none-available text, and
            // otherwise the count of coupons is shown. Only the discount case is drawn in red.
            val couponCut = model.couponCut
            val couponLabel = when {
                couponCut > 0 -> "-¥${amountText(couponCut)}"
                model.coupons.isEmpty() -> "暂无可用"
                else -> "${model.coupons.size} 张可用"
            }
            Text(
                couponLabel,
                color = if (couponCut > 0) TotalRed else LuyiColor.textFaint,
                fontSize = 13.sp,
            )
            Spacer(Modifier.width(4.dp))
            Text("›", color = LuyiColor.textFaint, fontSize = 14.sp)
        }
    }
}

/** 选券内容：不使用 + 每张券一行。 */
@Composable
private fun CouponSheetBody(model: ConfirmViewModel, onDone: () -> Unit) {
    // The context is captured in composition so the click lambda can show a toast.
    val ctx = LocalContext.current
    Column(
        modifier = Modifier.fillMaxWidth(),

    ) {
        // The "no coupon" row is marked selected when selectedCoupon is null, and tapping it
        // clears the selection before closing the sheet.
        val noSelected = model.selectedCoupon == null
        CouponRow(
            title = "不使用优惠券",
            subtitle = "",
            selected = noSelected,
            enabled = true,
            onClick = {
                model.selectedCoupon = null
                onDone()
            },
        )
        // A coupon's usability is recomputed from model.total on every recomposition, so a price
        // change made in the price sheet is reflected the next time this sheet opens; for example
        // a total of 99.99995 against a 100 threshold becomes 100.00005 and qualifies.
        model.coupons.forEach { c ->
            // Small tolerance so floating-point totals that equal the threshold still qualify.
            val usable = model.total + 0.0001 >= c.minAmount
            // The subtitle always states the threshold and appends the not-enough note when
            // unusable; selection compares ids, so an equal coupon object loaded again still shows
            // as selected.
            CouponRow(
                title = c.name,
                subtitle =
                    "满 ${amountText(c.minAmount)} 元可用" +
                            if (usable) "" else "（当前订单金额不足）",
                selected = model.selectedCoupon?.id == c.id,
                enabled = usable,
                onClick = {
                    if (usable) {
                        model.selectedCoupon = c
                        onDone()
                    } else {
                        toast(ctx, "订单金额满 ${amountText(c.minAmount)} 元才能使用该券")
                    }
                },
            )
        }
        // Shown under the "no coupon" row, which is always present, so the sheet never looks
        // empty.
        if (model.coupons.isEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text("暂无可用优惠券", color = LuyiColor.textFaint, fontSize = 13.sp)
        }
        Spacer(Modifier.height(10.dp))
        Text(
            "优惠券抵扣金额由平台承担，不影响打手结算金额。",
            color = LuyiColor.textFaint,
            fontSize = 11.sp,
            lineHeight = 17.sp,
        )
    }
}

/** 联系方式切换：手机号 / QQ / 微信各一行，选中后关闭弹层。 */
@Composable
private fun ContactSheetBody(model: ConfirmViewModel, onDone: () -> Unit) {
    // Rows follow the fixed order phone, QQ, WeChat, and the row whose key equals
    // model.contactType is marked selected.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp).padding(bottom = 20.dp)) {
        listOf("phone", "qq", "wechat").forEach { type ->
            CouponRow(
                title = contactLabel(type),
                subtitle = "",
                selected = model.contactType == type,
                enabled = true,
                onClick = { model.pickContact(type); onDone() },
            )
        }
    }
}

@Composable
private fun CouponRow(
    title: String,
    subtitle: String,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Generic single-choice row, used by both the coupon and contact sheets; when enabled is false
    // the row ignores taps and its title is greyed.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(enabled = enabled, onClick = onClick)
                .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                color = if (enabled) LuyiColor.text else LuyiColor.textFaint,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // A blank subtitle takes no space at all, since the 2 dp spacer is also skipped.
            if (subtitle.isNotBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(subtitle, color = LuyiColor.textFaint, fontSize = 11.sp)
            }
        }
        // Selection is marked with a text tag at the row end, not by any change to the row
        // background.
        if (selected) {
            Text("已选", color = TotalRed, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

// Bottom pay bar: the payable amount, the fee summary line and the submit button.
@Composable
private fun PayBar(model: ConfirmViewModel, onClick: () -> Unit) {
    // navigationBarsPadding keeps the bar's content above the system navigation bar when the app
    // draws edge to edge.
    Row(modifier = Modifier.fillMaxWidth().background(LuyiColor.white)
        .padding(horizontal = 14.dp, vertical = 7.dp).navigationBarsPadding(),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.Bottom) {
                Text("¥", color = TotalRed, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // The payable amount is computed by the model; here it is only formatted, so 30.0
                // shows as "30" and 30.5 as "30.50".
                Text(amountText(model.payable), color = TotalRed, fontSize = 22.sp, fontWeight = FontWeight.Black)
            }
            // The summary joins the live surcharge and the guarantee fee with "、" when both apply,
            // and falls back to the self-priced text when neither applies. For example, a live
            // order with liveFee 7.5 and no guarantee gives "含直播加价 ¥7.50". The guarantee fee is
            // printed as is, not through amountText.
            val sub = buildString {
                if (model.isLive) append("含直播加价 ¥${amountText(model.liveFee)}")
                if (model.guaranteeFee > 0) {
                    if (isNotEmpty()) append("、")
                    append("保障费 ¥${model.guaranteeFee}")
                }
                if (isEmpty()) append("自主定价")
            }
            Text(sub, color = PbSub, fontSize = 10.sp)
        }
        // The click is disabled and the label changes while model.submitting is true, which blocks
        // repeat submissions until the model clears the flag.
        Box(modifier = Modifier.clip(RoundedCornerShape(23.dp))
            .background(Brush.linearGradient(listOf(Color(0xFF4F95FF), LuyiColor.primary)))
            .clickable(enabled = !model.submitting, onClick = { onClick() })
            .padding(horizontal = 30.dp, vertical = 10.dp), contentAlignment = Alignment.Center) {
            Text(if (model.submitting) "处理中…" else "立即付款", color = Color.White, fontSize = 15.sp,
                fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun ConfirmSheet(
    title: String,
    onClose: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The full-screen dimmed backdrop closes the sheet on tap; passing a null indication means the
    // tap draws no ripple over the whole screen.
    Box(
        Modifier.fillMaxSize().background(Color(0x73000000))
            .clickable(remember { MutableInteractionSource() }, null, onClick = { onClose() }),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The panel swallows taps so they do not reach the dimmed backdrop and close the sheet.
        Column(
            Modifier.fillMaxWidth().luyiGlassPanel(RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp))
                .clickable(remember { MutableInteractionSource() }, null) {}
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Title centred in the header with the close icon at the end; the icon also calls
            // onClose, so it and the backdrop close the sheet the same way.
            Box(Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.TopStart) {
                Text(title, color = Ink, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.Center))
                Icon(Icons.Filled.Close, contentDescription = "关闭", tint = Color(0xFF9A96A8),
                    modifier = Modifier.align(Alignment.CenterEnd).padding(end = 16.dp).size(20.dp)
                        .clickable(onClick = { onClose() }))
            }
            // Content runs in the panel's ColumnScope, which is why PriceSheetBody is declared as
            // a ColumnScope extension.
            content()
        }
    }
}

// Price sheet body: the service price field, the service time field, the note and the confirm button.
@Composable
private fun ColumnScope.PriceSheetBody(model: ConfirmViewModel, onConfirm: () -> Unit) {
    // Fields write to the model on every keystroke, so edits are already applied when the sheet
    // closes; the confirm button below and a backdrop tap both keep what was typed.
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = 15.dp, top = 5.dp, end = 15.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        // 服务价格
        Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(SoftBg).padding(horizontal = 12.dp, vertical = 13.dp), contentAlignment = Alignment.TopStart) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text("¥ 服务价格", color = LuyiColor.text, fontSize = 13.5.sp)
                Spacer(Modifier.weight(1f))
                // The Decimal keyboard limits only the on-screen keys; the value is stored as the
                // raw string the user typed.
                LuyiField(model.price, { model.price = it }, modifier = Modifier.width(130.dp), keyboardType = KeyboardType.Decimal, suffix = "元")
            }
        }
        Spacer(Modifier.height(9.dp))
        // 服务时间：陪练只读显示，其余可编辑
        Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(SoftBg).padding(horizontal = 12.dp, vertical = 13.dp), contentAlignment = Alignment.TopStart) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text("服务时间", color = LuyiColor.text, fontSize = 13.5.sp)
                Spacer(Modifier.weight(1f))
                // For companion orders the hours value is read-only here, with a blank value shown
                // as "0"; other orders get an editable field.
                if (model.isCompanion) {
                    Text(((model.hours.ifBlank { "0" }) + " 小时"), color = LuyiColor.textSecondary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                } else LuyiField(model.hours, { model.hours = it }, modifier = Modifier.width(130.dp), keyboardType = KeyboardType.Number, suffix = "小时")
            }
        }
        Spacer(Modifier.height(6.dp))
        // The 1–24 and 1–720 hour ranges are only stated in this hint; nothing in this sheet
        // enforces them.
        Text(if (model.isCompanion) "价格为自主定价，推荐价仅作参考；服务时间以发单页选择为准（1-24 小时）" else "价格为自主定价，推荐价仅作参考；时间为接单后完成期限（1-720 小时）", color = PbSub, fontSize = 11.sp, lineHeight = 17.sp)
        Spacer(Modifier.height(12.dp))
        // Confirm only runs onConfirm, which closes the sheet; it does no validation and no save
        // of its own.
        Box(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(23.dp))
                .background(Brush.linearGradient(listOf(Color(0xFF4F95FF), LuyiColor.primary))).clickable(onClick = onConfirm).padding(vertical = 11.dp),
            contentAlignment = Alignment.Center,
        ) { Text("确认", color = androidx.compose.ui.graphics.Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
    }
}

// The ContactCard composable, which lays out the contact-method card with its label, input field,
// one-tap phone fill and switch action.
@Composable
private fun ContactCard(model: ConfirmViewModel, onSwitch: () -> Unit) {
    // The label, placeholder and one-tap fill button all follow model.contactType, so switching
    // type in the contact sheet changes all three at once.
    CardX {
        Column(Modifier.fillMaxWidth()) {
            Text("号主联系方式", color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Row(Modifier.fillMaxWidth().padding(vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("*", color = ReqRed, fontSize = 14.sp)
                    Text(contactLabel(model.contactType), color = LuyiColor.Text, fontSize = 14.sp)
                }
                Spacer(Modifier.weight(1f))
                Box(Modifier.weight(1f)) {
                    // The placeholder is drawn beneath the field and aligned to the end, matching
                    // the field's end-aligned text.
                    if (model.contactValue.isEmpty()) {
                        Text(contactPlaceholder(model.contactType), color = Placeholder, fontSize = 14.sp,
                            textAlign = TextAlign.End, modifier = Modifier.align(Alignment.CenterEnd))
                    }
                    // The value is written straight to the model; unlike the InputRow fields, no
                    // keyboard type is set here.
                    BasicTextField(
                        value = model.contactValue,
                        onValueChange = { model.contactValue = it },
                        singleLine = true,
                        textStyle = TextStyle(color = LuyiColor.Text, fontSize = 14.sp, textAlign = TextAlign.End),
                        cursorBrush = SolidColor(LuyiColor.Primary),
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                // The one-tap fill is offered only for the phone type, and it calls fillMyPhone on
                // the model.
                if (model.contactType == "phone") {
                    Spacer(Modifier.width(7.dp))
                    Text(
                        "一键填写",
                        color = LuyiColor.Primary, fontSize = 11.sp,
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(FillBg)
                            .clickable { model.fillMyPhone() }
                            .padding(horizontal = 10.dp, vertical = 4.dp)
                    )
                }
            }
            Box(Modifier.fillMaxWidth().height(1.dp).background(FieldDivider))
            // Tapping the whole-width text opens the contact sheet through onSwitch.
            Text(
                "切换联系方式",
                color = PathGray, fontSize = 12.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onSwitch() }
                    .padding(top = 10.dp)
            )
        }
    }
}

// ========== 账号保障 ==========

@Composable
private fun GuaranteeCard(vm: ConfirmViewModel) {
    // Guarantee tiers come from GUARANTEES; each 75 dp tile scrolls sideways inside the row, so
    // any number of tiers fits.
    CardX {
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
            Text("账号保障", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = Ink)
            // 横滑，每档 75dp 宽
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                GUARANTEES.forEach { g ->
                    val active = vm.guarantee == g.level
                    Column(
                        modifier = Modifier.width(75.dp).clip(RoundedCornerShape(8.dp))
                            .background(if (active) GOnBg else Color.White)
                            .border(1.dp, if (active) LuyiColor.primary else GBorder, RoundedCornerShape(8.dp))
                            .clickable { vm.guarantee = g.level }
                            .padding(vertical = 10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(g.name, fontSize = 11.sp, color = LuyiColor.text)
                        Text(
                            if (g.level > 0) "¥${g.fee}" else "✕",
                            fontSize = 18.sp, fontWeight = FontWeight.Black,
                            color = if (g.level > 0) GFee else GX,
                            modifier = Modifier.padding(vertical = 4.dp),
                        )
                        Text("最高补偿¥${g.cover}", fontSize = 9.sp, color = Placeholder)
                    }
                }
            }
        }
    }
}

// 必填输入行:"* 标签" ············ 右侧输入(为空时显示占位符),下方一条分隔线

@Composable
private fun RequiredInputRow(
    label: String,
    value: String,
    placeholder: String,
    keyboardType: KeyboardType,
    onValueChange: (String) -> Unit,
) {
    // Emits the Row and the divider as two siblings with no wrapper, so callers must place it
    // inside a Column to get the divider underneath.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("*", color = ReqRed, fontSize = 14.sp)
        Text(label, color = LuyiColor.text, fontSize = 14.sp)
        Spacer(Modifier.weight(1f))
        // Label and input each take half of the free width through weight(1f), and the input text
        // is end-aligned so it lines up with the placeholder.
        Box(Modifier.weight(1f)) {
            if (value.isEmpty()) {
                Text(placeholder, color = Placeholder, fontSize = 14.sp,
                    textAlign = TextAlign.End, modifier = Modifier.align(Alignment.CenterEnd))
            }
            BasicTextField(
                value = value, onValueChange = onValueChange, singleLine = true,
                textStyle = TextStyle(color = LuyiColor.text, fontSize = 14.sp, textAlign = TextAlign.End),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                cursorBrush = SolidColor(LuyiColor.primary),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
    // Drawn after the Row, so in a Column it sits under the field as a 1 dp rule.
    Box(Modifier.fillMaxWidth().height(1.dp).background(FieldDivider))
}

/*
 * Label on the left, right-aligned single-line field on the right, with a
 * placeholder shown while the value is empty and a divider underneath.
 */
@Composable
private fun InputRow(
    label: String,
    value: String,
    placeholder: String,
    keyboardType: KeyboardType,
    onValueChange: (String) -> Unit
) {
    // Same layout as RequiredInputRow but without the asterisk, and it also emits the divider as a
    // second sibling, so it needs a Column parent.
    Row(
        Modifier.fillMaxWidth().padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = LuyiColor.Text, fontSize = 14.sp)
        Spacer(Modifier.weight(1f))
        Box(Modifier.weight(1f)) {
            if (value.isEmpty()) {
                Text(
                    placeholder,
                    Modifier.align(Alignment.CenterEnd),
                    color = Placeholder,
                    fontSize = 14.sp,
                    textAlign = TextAlign.End
                )
            }
            // The field reports every change through onValueChange, and the caller decides what to
            // store; the keyboard type only affects which keys are shown.
            BasicTextField(
                value,
                onValueChange,
                Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = LuyiColor.Text, fontSize = 14.sp, textAlign = TextAlign.End),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                singleLine = true,
                cursorBrush = SolidColor(LuyiColor.Primary)
            )
        }
    }
    // Drawn after the Row, so in a Column it forms the 1 dp divider under the field, the same as
    // in RequiredInputRow.
    Box(Modifier.fillMaxWidth().height(1.dp).background(FieldDivider))
}
