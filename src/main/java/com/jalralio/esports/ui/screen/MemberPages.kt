/*
 * Shows the purchase page for the two membership kinds, accept and publish, and turns server JSON
 * into plan lists for them. MemberTypeScreen maps any type value onto one of the two kinds. When
 * that kind changes, it asks a MemberTypeViewModel to load the plans and payment info. The page
 * then shows a status header, selectable plan cards, the selected plan's benefits and a payment
 * sheet, all read from view-model state. Confirming a payment calls subscribe and reloads the kind
 * afterwards, and polling stops when the screen leaves composition. parseTypePlans is the parsing
 * side: it prefers a grouped object keyed by kind and falls back to a filtered page list.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.money
import com.jalralio.esports.core.net.num
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.common.PayMethodItem
import com.jalralio.esports.ui.common.PayMethodSheet
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.StatusChip
import com.jalralio.esports.ui.common.startChannelPay
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * These two values are passed to the view model, used as keys inside "grouped", and compared with
 * each row's "type" field in parseTypePlans.
 */
const val MEMBER_TYPE_ACCEPT = "accept"
const val MEMBER_TYPE_PUBLISH = "publish"

@Composable
fun AcceptMemberScreen(onBack: () -> Unit, onOpenOrders: () -> Unit) {
    MemberTypeScreen(MEMBER_TYPE_ACCEPT, onBack, onOpenOrders)
}

@Composable
fun PublishMemberScreen(onBack: () -> Unit, onOpenOrders: () -> Unit) {
    MemberTypeScreen(MEMBER_TYPE_PUBLISH, onBack, onOpenOrders)
}

@Composable
fun MemberTypeScreen(type: String, onBack: () -> Unit, onOpenOrders: () -> Unit) {
    // 未知类型一律按接单会员处理
    val t = if (type == MEMBER_TYPE_PUBLISH) MEMBER_TYPE_PUBLISH else MEMBER_TYPE_ACCEPT
    // Keying the LaunchedEffect below on t means plans and pay info reload only when the kind
    // changes, not on every recomposition.
    val vm: MemberTypeViewModel = viewModel()
    val context = LocalContext.current
    var showPay by remember { mutableStateOf(false) }
    // The default "wallet" is the id of the first method in the sheet's list. Because it is
    // remembered, the choice persists when the sheet is closed and reopened.
    var payMethod by remember { mutableStateOf("wallet") }

    LaunchedEffect(t) {
        vm.load(t)
        vm.loadPayInfo()
    }
    // Keyed on flash, so each new message starts this effect. Clearing it to null changes the key
    // again, and that rerun finds null and does nothing, so each message is toasted once.
    LaunchedEffect(vm.flash) {
        vm.flash?.let {
            toast(context, it)
            vm.flash = null
        }
    }

    // The Unit key runs this once per entry into composition, so polling is stopped exactly when
    // the screen is left.
    DisposableEffect(Unit) {
        onDispose {
            vm.stopPolling()
        }
    }

    val isPublish = t == MEMBER_TYPE_PUBLISH
    val accent = if (isPublish) LuyiColor.publishBlue else LuyiColor.acceptGold
    val title = if (isPublish) "发单会员" else "接单会员"

    Box(Modifier.fillMaxSize()) {
        LuyiPage(title = title, onBack = onBack, trailing = { MiniTextButton("开通记录", onClick = { onOpenOrders() }) }) {
            MemberHero(title, vm.subtitle, accent, vm.active, vm.expireText)
            Spacer(Modifier.height(14.dp))
            vm.plans.forEach { plan ->
                PlanRow(plan, accent, vm.selectedPlanId == plan.id) { vm.selectedPlanId = plan.id }
                Spacer(Modifier.height(8.dp))
            }
            Spacer(Modifier.height(6.dp))
            // Benefits are shown only for the plan whose id matches. A stale or unset selection
            // shows none.
            vm.plans.firstOrNull { it.id == vm.selectedPlanId }?.benefits?.forEach { b -> BenefitRow(b, accent) }
            Spacer(Modifier.height(14.dp))
            // The button stays disabled while the plan list is empty or the selected id matches no
            // loaded plan.
            PrimaryButton(
                if (vm.active) "续费会员" else "开通会员",
                enabled = vm.plans.any { it.id == vm.selectedPlanId },
                loading = vm.busy,
                onClick = { showPay = true },
                tint = accent,
            )
        }

        // The plan is looked up again here, so the sheet appears only while showPay is set and a
        // matching plan exists. If a reload drops the plan, the sheet hides even though showPay
        // stays true.
        val plan = vm.plans.firstOrNull { it.id == vm.selectedPlanId }
        if (showPay && plan != null) {
            // subscribe gets two callbacks: the first passes a channel and its payload to
            // startChannelPay with this screen's context, and the trailing one reloads the current
            // kind. showPay is cleared right after the call, without waiting for either callback.
            PayMethodSheet(
                methods = listOf(
                    PayMethodItem("wallet", "余额支付", "可用 ¥${vm.balance}"),
                    PayMethodItem("alipay", "支付宝"),
                    PayMethodItem("douyin", "抖音支付"),
                ),
                selected = payMethod,
                amountText = "¥${plan.price}",
                paying = vm.busy,
                onSelect = { payMethod = it },
                onDismiss = { showPay = false },
                onConfirm = {
                    vm.subscribe(plan.id, payMethod, { ch, pp -> startChannelPay(context, ch, pp) }) {
                        vm.load(t)
                    }
                    showPay = false
                },
            )
        }
    }
}

@Composable
private fun MemberHero(title: String, subtitle: String, accent: Color, active: Boolean, statusText: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.linearGradient(listOf(accent.copy(alpha = 0.16f), accent.copy(alpha = 0.05f))),
                RoundedCornerShape(LuyiDimen.radiusLg),
            )
            .border(1.dp, accent.copy(alpha = 0.32f), RoundedCornerShape(LuyiDimen.radiusLg))
            .padding(LuyiDimen.cardPadding),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(38.dp)
                    .background(accent, RoundedCornerShape(11.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The badge letter depends only on the title text, so "接单会员" gives 接 and any other
                // title gives 发.
                Text(
                    if (title.contains("接单")) "接" else "发",
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Black,
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(title, color = LuyiColor.text, fontSize = 18.sp, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(3.dp))
                Text(subtitle, color = LuyiColor.textSecondary, fontSize = 12.sp)
            }
            StatusChip(if (active) "已开通" else "未开通", if (active) accent else LuyiColor.textFaint)
        }
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("会员状态", color = LuyiColor.textSecondary, fontSize = 12.sp)
            Spacer(Modifier.weight(1f))
            // When inactive, statusText is ignored and 未开通 is shown in the secondary colour.
            Text(
                if (active) statusText else "未开通",
                color = if (active) accent else LuyiColor.textSecondary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun PlanRow(plan: MembershipPlan, accent: Color, selected: Boolean, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(LuyiColor.white, RoundedCornerShape(LuyiDimen.radiusLg))
            .border(
                (if (selected) 2 else 1).dp,
                if (selected) accent else LuyiColor.line,
                RoundedCornerShape(LuyiDimen.radiusLg),
            )
            .clickable { onClick() }
            .padding(LuyiDimen.cardPadding),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(plan.name, color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            if (selected) {
                Text("已选择", color = accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.Bottom) {
            Text("¥${plan.price}", color = LuyiColor.danger, fontSize = 22.sp, fontWeight = FontWeight.Black)
            // The duration label is skipped when days is 0 or negative, such as when neither days
            // field gives a positive value.
            if (plan.days > 0) {
                Spacer(Modifier.width(6.dp))
                Text(
                    "${plan.days} 天",
                    modifier = Modifier.padding(bottom = 3.dp),
                    color = LuyiColor.textSecondary,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

@Composable
private fun BenefitRow(text: String, accent: Color) {
    // "标题：说明" 形式拆成两行显示
    val idx = text.indexOfFirst { it == '：' || it == ':' }
    // Example: "优先派单：新订单先推送" has the separator at index 4, giving head "优先派单" and desc "新订单先推送".
    // With no separator (-1) or one at index 0, the whole trimmed text becomes the head.
    val head = (if (idx > 0) text.substring(0, idx) else text).trim()
    val desc = if (idx > 0) text.substring(idx + 1).trim() else ""
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier.padding(top = 6.dp).size(6.dp)
                .background(accent, RoundedCornerShape(3.dp)),
        )
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(head, color = LuyiColor.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            if (desc.isNotBlank()) {
                Spacer(Modifier.height(3.dp))
                Text(desc, color = LuyiColor.textSecondary, fontSize = 12.sp)
            }
        }
    }
}

/**
 * A missing key gives an empty list, and a real JSON array is used as is. A string value is parsed
 * as JSON and kept only if it is an array; parse failures are caught and give an empty list.
 * Elements that are not objects are dropped.
 */
internal fun JsonObject.objList(key: String): List<JsonObject> {
    val element = this[key] ?: return emptyList()
    val array = when (element) {
        is JsonArray -> element
        is JsonPrimitive -> runCatching { ApiClient.json.parseToJsonElement(element.content) as? JsonArray }.getOrNull()
        else -> null
    }
    return array?.filterIsInstance<JsonObject>().orEmpty()
}

internal fun parseTypePlans(el: JsonElement, type: String): List<MembershipPlan> {
    // The grouped.<type> array is used first. Only when it is missing or empty are rows taken from
    // pageList and kept when their "type" equals the requested kind.
    var rows = obj(el, "grouped")?.objList(type) ?: emptyList()
    if (rows.isEmpty()) {
        rows = pageList(el).filter { str(it, "type") == type }
    }
    return rows.mapNotNull { o ->
        val id = intFromObject(o, "id")
        // A plan whose id reads as 0 is dropped, so rows without a usable id never reach
        // selection.
        if (id == 0) {
            null
        } else {
            // The third argument is true for every kind other than publish.
            MembershipPlan(
                id,
                str(o, "name", "title").ifBlank { "会员套餐" },
                type != MEMBER_TYPE_PUBLISH,
                money(num(o, "price", "amount")),
                intFromObject(o, "days", "duration_days"),
                splitBenefits(str(o, "benefits")),
            )
        }
    }
}

private fun splitBenefits(raw: String): List<String> {
    if (raw.isBlank()) return emptyList()
    // Example: "优先派单、专属标识；\n客服" becomes ["优先派单", "专属标识", "客服"]. The empty piece between ； and the
    // newline is removed after trimming.
    return raw.split('、', '；', '\n').map { it.trim() }.filter { it.isNotBlank() }
}
