/*
 * Shows the user's two membership identities (accepting and publishing), lists the plans that can
 * be bought, and pays for the chosen one through a payment-method sheet. MemberScreen reads all
 * its data from MemberViewModel. It loads once on entry, toasts each flash message, and stops
 * polling when it leaves composition. Confirming the sheet hands the plan id, the method, a
 * launcher for channel payment and onPaid to subscribe. The parse functions at the bottom turn
 * loosely shaped JSON into membership objects and MembershipPlan values. They accept several
 * alternative field names and response layouts.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.money
import com.jalralio.esports.core.net.num
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.common.PayMethodItem
import com.jalralio.esports.ui.common.PayMethodSheet
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.StatusChip
import com.jalralio.esports.ui.common.startChannelPay
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

@Composable
fun MemberScreen(
    onBack: () -> Unit,
    onRules: () -> Unit,
    onOrders: () -> Unit,
    onPaid: () -> Unit,
) {
    // viewModel() returns the instance scoped to the current owner, so the loaded state survives
    // recomposition.
    val vm: MemberViewModel = viewModel()
    val ctx = LocalContext.current
    // The sheet flag and the chosen method are remembered separately, so reopening the sheet keeps
    // the last method picked, with wallet as the default.
    var sheet by remember { mutableStateOf(false) }
    var method by remember { mutableStateOf("wallet") }

    // Keyed on Unit, so both loads run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load(); vm.loadPayInfo() }
    // Keyed on the message itself, so each new text restarts the effect. Clearing it stops the
    // same text from being toasted again, and the relaunch with null does nothing.
    LaunchedEffect(vm.flash) { vm.flash?.let { ctx.toast(it); vm.flash = null } }
    // Ties polling in the view model to the screen's lifetime: leaving the screen calls
    // stopPolling.
    DisposableEffect(Unit) { onDispose { vm.stopPolling() } }

    Box(Modifier.fillMaxSize()) {
        // Resolved from the id on every recomposition. If a reload drops that plan, selected
        // becomes null, which disables the button and hides the sheet.
        val selected = vm.plans.firstOrNull { it.id == vm.selectedPlanId }
        LuyiPage(
            title = "我的会员",
            onBack = onBack,
            trailing = { MiniTextButton("说明", onClick = onRules) },
        ) {
            Column(
                Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH, vertical = 12.dp),
            ) {
                SectionHead("我的会员身份")
                // Each card shows the first membership that matches its side. Because
                // matchesIdentity falls back to accept, an object with no role or keywords appears
                // only on the accept card.
                MembershipCard("接单会员", "打手专属 · 接单权益", LuyiColor.acceptGold,
                    vm.memberships.firstOrNull { it.matchesIdentity(accept = true) })
                Spacer(Modifier.height(10.dp))
                MembershipCard("发单会员", "发单用户专属 · 发单权益", LuyiColor.publishBlue,
                    vm.memberships.firstOrNull { it.matchesIdentity(accept = false) })

                Spacer(Modifier.height(14.dp)); SectionHead("选择套餐")
                // Loading is checked first. An error replaces the list only when there are no
                // plans, so a failed reload keeps the old plans on screen.
                when {
                    vm.loading -> LoadingBox()
                    vm.error != null && vm.plans.isEmpty() -> ErrorBox("加载失败：${vm.error}") { vm.load() }
                    vm.plans.isEmpty() -> EmptyBox("暂无可开通套餐")
                    else -> vm.plans.forEach { plan ->
                        PlanCard(plan, vm.selectedPlanId == plan.id) { vm.selectPlan(plan.id) }
                        Spacer(Modifier.height(10.dp))
                    }
                }

                // The price in the label comes from the same resolved plan that the sheet later
                // charges.
                PrimaryButton(
                    text = if (selected != null) "立即开通 ¥${selected.price}" else "请选择套餐",
                    enabled = selected != null, loading = vm.busy,
                    onClick = { if (selected != null) sheet = true },
                )
                Spacer(Modifier.height(14.dp))
                CardX(onClick = onOrders) {
                    Spacer(Modifier.width(10.dp))
                    Text("充值记录", modifier = Modifier.weight(1f), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text("查看", color = LuyiColor.textSecondary, fontSize = 12.sp)
                }
                Spacer(Modifier.height(8.dp))
                PageNote("会员为虚拟服务，开通后不支持退款；具体权益以后端配置与平台公告为准。")
                BottomSpacer()
            }
        }

        // Both conditions are needed: a stale true flag shows nothing once the selection has
        // disappeared.
        if (sheet && selected != null) {
            PayMethodSheet(
                methods = listOf(
                    PayMethodItem(
                        "wallet",
                        "余额支付",
                        "可用 ¥${vm.balance}",
                    ),
                    PayMethodItem("alipay", "支付宝"),
                    PayMethodItem("douyin", "抖音支付"),
                ),
                selected = method,
                amountText = "¥${selected.price}",
                paying = vm.busy,
                onSelect = { method = it },
                onDismiss = { sheet = false },
                onConfirm = {
                    vm.subscribe(
                        selected.id,
                        method,
                        { channel, params -> startChannelPay(ctx, channel, params) },
                        onPaid,
                    )
                    sheet = false
                },
            )
        }
    }
}

@Composable
private fun MembershipCard(title: String, subtitle: String, accent: androidx.compose.ui.graphics.Color, member: JsonObject?) {
    // An explicit open flag decides when present. Otherwise a status of 1 or days still left
    // counts as opened.
    val days = member?.leftDays()
    // Only the presence of a flag key matters here, not its value. For example,
    // {"is_open":false,"days_left":5} is closed, while {"status":0,"days_left":5} is opened
    // through the days.
    val hasFlag = member != null && listOf("is_open", "is_member", "active", "opened").any { member.containsKey(it) }
    val opened = member != null && (
        if (hasFlag) member.bool("is_open", "is_member", "active", "opened")
        else member.int("status", "state") == 1 || (days ?: 0) > 0
        )
    // The same fallback keys as leftDays, so the date shown and the day count come from the same
    // field.
    val expire = member?.str("expire_at", "expired_at", "end_at").orEmpty()
    Column(
        Modifier.fillMaxWidth()
            .background(accent.copy(alpha = .1f), RoundedCornerShape(LuyiDimen.radiusLg))
            .border(1.dp, accent.copy(alpha = .35f), RoundedCornerShape(LuyiDimen.radiusLg))
            .padding(LuyiDimen.cardPadding),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(34.dp).background(accent, RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) { Text(if (title.contains("接单")) "接" else "发", color = androidx.compose.ui.graphics.Color.White, fontWeight = FontWeight.Black) }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(title, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = LuyiColor.text)
                Spacer(Modifier.height(2.dp))
                Text(subtitle, fontSize = 11.sp, color = LuyiColor.textSecondary)
            }
            StatusChip(if (opened) "已开通" else "未开通", if (opened) accent else LuyiColor.textFaint)
        }
        Spacer(Modifier.height(12.dp))
        Row {
            // take(10) keeps the first ten characters, such as the date part of a longer
            // timestamp. A blank value shows a dash.
            MiniStat(if (expire.isBlank()) "—" else expire.take(10), "到期时间", Modifier.weight(1f))
            // A dash means no day count could be derived, which is different from an explicit 0.
            MiniStat(if (days == null) "—" else "$days 天", "剩余天数", Modifier.weight(1f))
        }
    }
}

@Composable
private fun MiniStat(value: String, label: String, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(value, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = LuyiColor.text)
        Spacer(Modifier.height(2.dp))
        Text(label, fontSize = 11.sp, color = LuyiColor.textSecondary)
    }
}

@Composable
private fun PlanCard(plan: MembershipPlan, selected: Boolean, onClick: () -> Unit) {
    val accent = if (plan.accept) LuyiColor.acceptGold else LuyiColor.publishBlue
    Column(
        Modifier.fillMaxWidth()
            .background(LuyiColor.white, RoundedCornerShape(LuyiDimen.radiusLg))
            .border(if (selected) 2.dp else 1.dp, if (selected) accent else LuyiColor.line, RoundedCornerShape(LuyiDimen.radiusLg))
            .clickable(onClick = onClick).padding(LuyiDimen.cardPadding),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(plan.name, modifier = Modifier.weight(1f), fontSize = 15.sp, fontWeight = FontWeight.Bold, color = LuyiColor.text)
            StatusChip(if (plan.accept) "接单" else "发单", accent)
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.Bottom) {
            Text("¥${plan.price}", fontSize = 22.sp, fontWeight = FontWeight.Black, color = LuyiColor.danger)
            // A duration of 0, including one from a missing field, hides the days label.
            if (plan.days > 0) {
                Spacer(Modifier.width(6.dp))
                Text("${plan.days} 天", fontSize = 12.sp, color = LuyiColor.textSecondary, modifier = Modifier.padding(bottom = 3.dp))
            }
            Spacer(Modifier.weight(1f))
            if (selected) Text("已选择", fontSize = 12.sp, color = accent, fontWeight = FontWeight.Bold)
        }
        if (plan.benefits.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            plan.benefits.forEach { benefit ->
                Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
                    Text("·", color = accent, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(6.dp)); Text(benefit, fontSize = 12.sp, color = LuyiColor.text2)
                }
            }
        }
    }
}

// Role code 2 marks the accepting side, 1 the publishing side; otherwise the text fields decide.
private fun JsonObject.matchesIdentity(accept: Boolean): Boolean {
    val role = int("role", "type")
    if (role == 2) return accept
    if (role == 1) return !accept
    // Joins the type, role or identity field with the name and the title, then lowercases the
    // result for matching.
    val text = "${str("type", "role", "identity")}${str("name")}${str("title")}".lowercase()
    // Publish keywords are checked before accept keywords, so text containing both counts as
    // publishing.
    if (text.contains("发单") || text.contains("publish") || text.contains("customer")) return !accept
    if (text.contains("接单") || text.contains("accept") || text.contains("runner") || text.contains("esportsman")) return accept
    // Unknown objects count as accepting: true for the accept card, false for the publish card.
    return accept
}

/**
 * Tries three response shapes in order: a paged list, nested objects under known keys, then the
 * root object itself.
 */
fun parseMemberships(el: JsonElement): List<JsonObject> {
    val page = el.pageList()
    if (page.isNotEmpty()) return page
    val root = el as? JsonObject ?: return emptyList()
    // Keys are read in this fixed order, and values that are not objects are skipped.
    val rich = listOf("accept", "runner", "esportsman", "publish", "customer", "memberships")
        .mapNotNull { key -> root[key] as? JsonObject }
    if (rich.isNotEmpty()) return rich
    // Any object, even an empty one, yields one entry, which the cards then sort by role or text.
    return listOf(root)
}

fun parsePlans(el: JsonElement): List<MembershipPlan> = el.pageList().mapNotNull { obj ->
    val id = obj.int("id"); if (id == 0) return@mapNotNull null
    // The default name takes part in isPublishPlan's text match but contains no publish keyword.
    val name = obj.str("name", "title").ifBlank { "会员套餐" }
    // A plan with no role and no publish keyword becomes an accept plan.
    MembershipPlan(
        id = id,
        name = name,
        accept = !obj.isPublishPlan(name),
        price = money(obj.num("price", "amount")),
        days = obj.int("days", "duration_days"),
        benefits = obj.parseBenefits(),
    )
}

private fun JsonObject.isPublishPlan(name: String): Boolean {
    // Uses the same role codes as matchesIdentity: 2 means accept and 1 means publish.
    val role = int("role", "type")
    if (role == 2) return false
    if (role == 1) return true
    val text = "${str("type", "role")}$name".lowercase()
    return text.contains("发单") || text.contains("publish") || text.contains("customer")
}

// Prefers a list of benefits; a single entry or a text field is split on common separators.
private fun JsonObject.parseBenefits(): List<String> {
    // Only primitive entries are kept, trimmed, with blanks removed.
    val semantic = list("benefits").mapNotNull { (it as? JsonPrimitive)?.content }
        .map { it.trim() }
        .filter { it.isNotBlank() }
    // A single entry falls through so it can be split. For example, ["A；B"] with no text field
    // becomes ["A","B"].
    if (semantic.size > 1) return semantic

    // A dedicated text field takes priority over a single list entry.
    val text = str("benefits_text", "benefit_text", "benefit").ifBlank { semantic.firstOrNull().orEmpty() }
    if (text.isBlank()) return emptyList()
    // Splits on newlines and on both full-width and ASCII semicolons and commas.
    return text.split('\n', '；', ';', '，', ',')
        .map { it.trim() }
        .filter { it.isNotBlank() }
}

/**
 * Presence is tested rather than the value, so an explicit days_left of 0 stays 0 instead of
 * falling back to the expiry date.
 */
private fun JsonObject.leftDays(): Int? = when {
    containsKey("days_left") -> int("days_left")
    containsKey("remain_days") -> int("remain_days")
    else -> daysUntil(str("expire_at", "expired_at", "end_at"))
}
