package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.MutableState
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
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.Chip
import com.jalralio.esports.ui.common.ChoiceChips
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.GhostButton
import com.jalralio.esports.ui.common.ImagePickerGrid
import com.jalralio.esports.ui.common.KvRow
import com.jalralio.esports.ui.common.ListFooter
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.serialization.json.JsonObject

/** 俱乐部管理员的分区。 */
internal val CLUB_ADMIN_TABS = listOf(
    "home" to "概览", "wallet" to "钱包", "members" to "达人", "channel" to "频道", "deposit" to "保证金", "profile" to "资料",
)

/** 俱乐部达人的分区。 */
internal val CLUB_MEMBER_TABS = listOf("bill" to "账单", "orders" to "订单")

/** 既非管理员也非达人：申请入驻或搜索加入俱乐部。 */
internal val CLUB_GUEST_TABS = listOf("join" to "加入俱乐部", "apply" to "入驻申请")

/** 按身份选分区：管理员优先（与 [ClubWorkbenchViewModel.load] 的分流一致），其次达人。 */
internal fun clubWorkbenchTabs(isAdmin: Boolean, isRunner: Boolean): List<Pair<String, String>> = when {
    isAdmin -> CLUB_ADMIN_TABS
    isRunner -> CLUB_MEMBER_TABS
    else -> CLUB_GUEST_TABS
}

/** 入驻申请状态文案：0 审核中、1 已开通、2 已驳回。 */
internal fun clubApplyStatusText(status: Int): String = when (status) {
    0 -> "入驻申请审核中"
    1 -> "已开通"
    2 -> "入驻申请未通过"
    else -> "未申请"
}

/** 俱乐部工作台：管理员（钱包、达人、频道、保证金、资料）/ 达人（账单、订单、接单开关）/ 申请与加入。 */
@Composable
fun ClubWorkbenchScreen(
    onBack: () -> Unit,
    onOpenClub: (Int) -> Unit,
    onOpenRunnerWorkbench: (String) -> Unit,
    onOpenDm: (Int) -> Unit,
    onQrLogin: () -> Unit,
    model: ClubWorkbenchViewModel = viewModel(),
) {
    val context = LocalContext.current
    LaunchedEffect(Unit) { model.load() }
    val flash = model.flash
    LaunchedEffect(flash) { model.flash?.let { toast(context, it); model.flash = null } }
    val tabs = clubWorkbenchTabs(model.isAdmin, model.isRunner)
    var active by remember { mutableStateOf("") }
    // A role change after load replaces the tab set; an active tab that is not in it falls back to the first.
    val current = active.takeIf { a -> tabs.any { it.first == a } } ?: tabs.first().first
    LuyiPage("俱乐部工作台", onBack, trailing = { MiniTextButton("后台登录", onQrLogin) }) {
        Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
            Spacer(Modifier.height(LuyiDimen.cardGap))
            when {
                model.loading -> LoadingBox()
                model.error != null -> ErrorBox(model.error!!) { model.load() }
                else -> {
                    val mine = model.mine as? JsonObject
                    val joined = model.joined as? JsonObject
                    if (model.isAdmin && mine != null) {
                        ClubRow(mine, "管理员") { onOpenClub(mine.int("id")) }
                    } else if (model.isRunner && joined != null) {
                        ClubRow(joined, "达人") { onOpenClub(joined.int("id")) }
                        Spacer(Modifier.height(8.dp))
                        CardX {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(if (model.available) "接单中" else "已下线", color = LuyiColor.text, fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                                Switch(checked = model.available, enabled = !model.availBusy, onCheckedChange = { model.toggleAvailable() })
                            }
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                GhostButton("私信俱乐部", Modifier.weight(1f)) { onOpenDm(joined.int("id")) }
                                GhostButton("接单工作台", Modifier.weight(1f)) { onOpenRunnerWorkbench("profile") }
                            }
                        }
                    }
                    Spacer(Modifier.height(LuyiDimen.cardGap))
                    ChoiceChips(tabs.map { it.first }, tabs.toMap(), current) { active = it }
                    Spacer(Modifier.height(LuyiDimen.cardGap))
                    when (current) {
                        "home" -> ClubOverviewPane(model, onOpenRunnerWorkbench)
                        "wallet" -> ClubWalletPane(model, context)
                        "members" -> ClubMembersPane(model)
                        "channel" -> ClubChannelPane(model)
                        "deposit" -> ClubDepositPane(model)
                        "profile" -> if (mine != null) ClubProfilePane(model, mine, context, onOpenClub)
                        "bill" -> ClubBillPane(model)
                        "orders" -> RecordCards("暂无订单", model.orders) { o ->
                            KvRow(o.str("requirement", "title").ifBlank { "服务订单" }, "¥" + o.str("price_amount"), bold = true)
                            Text("${o.str("order_no")} · ${o.str("status_text")}", color = LuyiColor.textFaint, fontSize = 11.sp)
                        }
                        "join" -> ClubJoinPane(model)
                        "apply" -> ClubApplyPane(model, mine, context)
                    }
                }
            }
            BottomSpacer()
        }
    }
}

@Composable
private fun ClubOverviewPane(model: ClubWorkbenchViewModel, onOpenRunnerWorkbench: (String) -> Unit) {
    var month by remember { mutableStateOf(model.incomeMonth) }
    CardX {
        SectionHead("收益", "接单工作台") { onOpenRunnerWorkbench("profile") }
        KvRow("收益合计", "¥" + model.income.str("total_income", "amount").ifBlank { "0.00" }, bold = true)
        KvRow("订单数", "${model.income.int("order_count")}")
        Spacer(Modifier.height(8.dp))
        MonthQuery(month, { month = it }) { model.loadIncome(month.trim()) }
    }
    Spacer(Modifier.height(LuyiDimen.cardGap))
    RecordCards("暂无账单流水", model.billFlowList) { f ->
        KvRow(f.str("title", "type_text").ifBlank { "流水" }, f.str("amount"))
        Text(f.str("created_at"), color = LuyiColor.textFaint, fontSize = 11.sp)
    }
    ListFooter(loadingMore = false, hasMore = model.billFlowHasMore, count = model.billFlowTotal, onLoadMore = { model.loadMoreBillFlows() })
}

@Composable
private fun ClubWalletPane(model: ClubWorkbenchViewModel, context: Context) {
    var amount by remember { mutableStateOf("") }
    var invoices by remember { mutableStateOf<List<Uri>>(emptyList()) }
    CardX {
        KvRow("可提现余额", "¥" + model.wallet.str("balance").ifBlank { "0.00" }, bold = true)
        KvRow("冻结中", "¥" + model.wallet.str("frozen_balance").ifBlank { "0.00" })
        KvRow("累计收益", "¥" + model.wallet.str("total_income").ifBlank { "0.00" })
    }
    Spacer(Modifier.height(LuyiDimen.cardGap))
    CardX {
        SectionHead("申请提现")
        PageNote("提现需上传等额发票，平台核对后对公付款。")
        Spacer(Modifier.height(8.dp))
        LuyiField(amount, { amount = it }, "提现金额（元）")
        Spacer(Modifier.height(8.dp))
        ImagePickerGrid(selected = invoices, max = 3, busy = model.busy, onChange = { invoices = it })
        Spacer(Modifier.height(12.dp))
        PrimaryButton("提交提现", loading = model.busy, onClick = { model.withdraw(context, amount, invoices) })
    }
    Spacer(Modifier.height(LuyiDimen.cardGap))
    SectionHead("提现记录")
    RecordCards("暂无提现记录", model.withdrawals) { w ->
        KvRow("¥" + w.str("amount"), w.str("status_text"), bold = true)
        Text(w.str("created_at"), color = LuyiColor.textFaint, fontSize = 11.sp)
    }
}

@Composable
private fun ClubMembersPane(model: ClubWorkbenchViewModel) {
    var phone by remember { mutableStateOf("") }
    CardX {
        SectionHead("添加达人")
        Row(verticalAlignment = Alignment.CenterVertically) {
            LuyiField(phone, { phone = it }, "达人手机号", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            PrimaryButton("添加", width = 72.dp, height = 40.dp, onClick = { model.addMember(phone) { phone = "" } })
        }
    }
    Spacer(Modifier.height(LuyiDimen.cardGap))
    Row(verticalAlignment = Alignment.CenterVertically) {
        LuyiField(model.memberKeyword, { model.memberKeyword = it }, "搜索达人昵称 / 手机号", Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        PrimaryButton("搜索", width = 72.dp, height = 40.dp, onClick = { model.loadMembers(true) })
    }
    Spacer(Modifier.height(LuyiDimen.cardGap))
    if (model.members.isEmpty()) PageNote("暂无达人")
    model.members.forEach { m ->
        CardX(padding = 0) {
            ClubMemberRow(m, trailing = {
                if (m.int("top") == 1) Text("置顶", color = LuyiColor.warning, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            })
            Column(Modifier.padding(start = 14.dp, end = 14.dp, bottom = 12.dp)) {
                if (m.int("status") == 0) {
                    // 待处理的加入申请
                    Text("申请加入俱乐部", color = LuyiColor.warning, fontSize = 12.sp)
                    Spacer(Modifier.height(6.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        PrimaryButton("通过", Modifier.weight(1f), height = 36.dp, onClick = { model.handleMember(m.int("id"), "approve") })
                        GhostButton("拒绝", Modifier.weight(1f)) { model.handleMember(m.int("id"), "reject") }
                    }
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("考核", color = LuyiColor.textSecondary, fontSize = 12.sp)
                        ASSESS_LEVELS.forEach { l ->
                            Chip(l.lv.uppercase(), selected = m.str("assess_level") == l.lv) { model.assessMember(m.int("id"), l.lv) }
                        }
                        Spacer(Modifier.weight(1f))
                        MiniTextButton("设为置顶") { model.setTop(m.int("user_id")) }
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
    }
    ListFooter(loadingMore = false, hasMore = model.memberHasMore, count = model.members.size, onLoadMore = { model.loadMoreMembers() })
}

@Composable
private fun ClubChannelPane(model: ClubWorkbenchViewModel) {
    var type by remember { mutableStateOf("notice") }
    var title by remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    CardX {
        SectionHead("频道进入方式")
        ChoiceChips(listOf("0", "1"), mapOf("0" to "公开", "1" to "需申请进入"), model.channelMode.toString()) {
            model.changeChannelMode(it.toInt())
        }
    }
    Spacer(Modifier.height(LuyiDimen.cardGap))
    CardX {
        SectionHead("发布公告")
        ChoiceChips(listOf("notice", "activity"), mapOf("notice" to "公告", "activity" to "活动"), type) { type = it }
        Spacer(Modifier.height(8.dp))
        LuyiField(title, { title = it }, "标题（选填）")
        Spacer(Modifier.height(8.dp))
        LuyiField(content, { content = it }, "公告内容", singleLine = false, minLines = 3)
        Spacer(Modifier.height(12.dp))
        PrimaryButton("发布", loading = model.busy, onClick = { model.publishNotice(type, title, content) { title = ""; content = "" } })
    }
    Spacer(Modifier.height(LuyiDimen.cardGap))
    SectionHead("已发布公告")
    RecordCards("暂无公告", model.notices) { n ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(n.str("title").ifBlank { "公告" }, color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f))
            MiniTextButton("删除") { model.deleteNotice(n.int("id")) }
        }
        Text(n.str("content"), color = LuyiColor.textSecondary, fontSize = 13.sp)
    }
}

@Composable
private fun ClubDepositPane(model: ClubWorkbenchViewModel) {
    var amount by remember { mutableStateOf("") }
    CardX {
        KvRow("保证金余额", "¥" + model.deposit.str("balance", "amount").ifBlank { "0.00" }, bold = true)
        KvRow("应缴保证金", "¥" + model.deposit.str("required").ifBlank { "0.00" })
        Spacer(Modifier.height(8.dp))
        LuyiField(amount, { amount = it }, "充值金额（元，从钱包扣除）")
        Spacer(Modifier.height(12.dp))
        PrimaryButton("充值保证金", loading = model.busy, onClick = { model.rechargeDeposit(amount) })
    }
    Spacer(Modifier.height(LuyiDimen.cardGap))
    RecordCards("暂无保证金流水", model.depositFlows) { f ->
        KvRow(f.str("title", "type_text").ifBlank { "保证金" }, f.str("amount"))
        Text(f.str("created_at"), color = LuyiColor.textFaint, fontSize = 11.sp)
    }
    ListFooter(loadingMore = false, hasMore = model.depositHasMore, count = model.depositFlows.size, onLoadMore = { model.loadMoreDeposit() })
}

@Composable
private fun ClubProfilePane(model: ClubWorkbenchViewModel, mine: JsonObject, context: Context, onOpenClub: (Int) -> Unit) {
    val avatarUri = remember { mutableStateOf<Uri?>(null) }
    val name = remember(mine) { mutableStateOf(mine.str("name")) }
    val intro = remember(mine) { mutableStateOf(mine.str("intro")) }
    val contactName = remember(mine) { mutableStateOf(mine.str("contact_name")) }
    val contactPhone = remember(mine) { mutableStateOf(mine.str("contact_phone")) }
    val bankName = remember(mine) { mutableStateOf(mine.str("bank_name")) }
    val bankAccount = remember(mine) { mutableStateOf(mine.str("bank_account")) }
    val editing = remember { mutableStateOf(false) }
    CardX {
        ClubInfoPaneBody(mine, model, avatarUri, name, intro, contactName, contactPhone, bankName, bankAccount, context, onOpenClub, editing)
    }
    Spacer(Modifier.height(LuyiDimen.cardGap))
    ClubHomeSettingsCard(model, mine, context)
}

/** 主页设置：封面、推广图与跳转链接、接单开关。 */
@Composable
private fun ClubHomeSettingsCard(model: ClubWorkbenchViewModel, mine: JsonObject, context: Context) {
    var cover by remember { mutableStateOf<Uri?>(null) }
    var promo by remember { mutableStateOf<Uri?>(null) }
    var link by remember(mine) { mutableStateOf(mine.str("promo_link")) }
    var accepting by remember(mine) { mutableStateOf(mine.int("accepting") == 1) }
    CardX {
        SectionHead("主页设置")
        Text("封面", color = LuyiColor.textSecondary, fontSize = 13.sp)
        ImagePickerGrid(selected = listOfNotNull(cover), max = 1, busy = model.busy, onChange = { cover = it.firstOrNull() })
        Spacer(Modifier.height(8.dp))
        Text("推广图", color = LuyiColor.textSecondary, fontSize = 13.sp)
        ImagePickerGrid(selected = listOfNotNull(promo), max = 1, busy = model.busy, onChange = { promo = it.firstOrNull() })
        Spacer(Modifier.height(8.dp))
        LuyiField(link, { link = it }, "推广图跳转链接")
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("俱乐部接单", color = LuyiColor.text, fontSize = 14.sp, modifier = Modifier.weight(1f))
            Switch(checked = accepting, onCheckedChange = { accepting = it })
        }
        Spacer(Modifier.height(8.dp))
        PrimaryButton("保存主页设置", loading = model.busy, onClick = {
            model.updateHome(context, cover, promo, link, accepting, emptyMap(), emptyMap())
        })
    }
}

@Composable
private fun ClubBillPane(model: ClubWorkbenchViewModel) {
    var month by remember { mutableStateOf(model.billMonth) }
    CardX {
        KvRow("本期收入", "¥" + model.bill.str("total_amount", "total_income").ifBlank { "0.00" }, bold = true)
        Spacer(Modifier.height(8.dp))
        MonthQuery(month, { month = it }) { model.loadBill(month.trim()) }
    }
    Spacer(Modifier.height(LuyiDimen.cardGap))
    RecordCards("暂无账单", model.billList) { b ->
        KvRow(b.str("title", "order_no").ifBlank { "账单" }, b.str("amount"))
        Text(b.str("created_at"), color = LuyiColor.textFaint, fontSize = 11.sp)
    }
    ListFooter(loadingMore = false, hasMore = model.billHasMore, count = model.billList.size, onLoadMore = { model.loadMoreBill() })
}

@Composable
private fun ClubJoinPane(model: ClubWorkbenchViewModel) {
    (model.joinPending as? JsonObject)?.let { p ->
        CardX { KvRow("加入申请审核中", p.str("name"), LuyiColor.warning, bold = true) }
        Spacer(Modifier.height(LuyiDimen.cardGap))
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        LuyiField(model.keyword, { model.keyword = it }, "搜索俱乐部名称", Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        PrimaryButton("搜索", width = 72.dp, height = 40.dp, loading = model.searching, onClick = { model.searchClubs() })
    }
    Spacer(Modifier.height(LuyiDimen.cardGap))
    model.searchList.forEach { c ->
        CardX {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(c.str("name"), color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text("${c.int("member_count")} 位达人", color = LuyiColor.textFaint, fontSize = 11.sp)
                }
                PrimaryButton("申请加入", width = 96.dp, height = 36.dp, enabled = !model.busy, onClick = { model.joinClub(c.int("id")) })
            }
        }
        Spacer(Modifier.height(8.dp))
    }
}

@Composable
private fun ClubApplyPane(model: ClubWorkbenchViewModel, mine: JsonObject?, context: Context) {
    val status = mine?.int("status") ?: -1
    if (mine != null) {
        CardX {
            KvRow(mine.str("name"), clubApplyStatusText(status), LuyiColor.warning, bold = true)
            if (mine.str("reject_reason").isNotBlank()) PageNote(mine.str("reject_reason"))
        }
        Spacer(Modifier.height(LuyiDimen.cardGap))
    }
    // 审核中不能重复提交；未申请或被驳回时可（重新）提交。
    if (status == 0) return
    val f = remember { List(8) { mutableStateOf("") } }
    var license by remember { mutableStateOf<Uri?>(null) }
    val labels = listOf("俱乐部名称", "经营主体（公司名称）", "统一社会信用代码", "俱乐部介绍", "联系人姓名", "联系电话", "开户银行", "对公账号")
    CardX {
        SectionHead("俱乐部入驻申请")
        labels.forEachIndexed { i, label -> ApplyField(f[i], label) }
        Text("营业执照", color = LuyiColor.textSecondary, fontSize = 13.sp)
        ImagePickerGrid(selected = listOfNotNull(license), max = 1, busy = model.busy, onChange = { license = it.firstOrNull() })
        Spacer(Modifier.height(12.dp))
        PrimaryButton("提交申请", loading = model.busy, onClick = {
            model.apply(context, f[0].value, f[1].value, f[2].value, license, f[3].value, f[4].value, f[5].value, f[6].value, f[7].value)
        })
    }
}

@Composable
private fun ApplyField(state: MutableState<String>, label: String) {
    LuyiField(state.value, { state.value = it }, label)
    Spacer(Modifier.height(8.dp))
}

/** 一组记录卡片；为空时显示 [empty]。 */
/** A month field with its query button. */
@Composable
private fun MonthQuery(month: String, onMonth: (String) -> Unit, onQuery: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        LuyiField(month, onMonth, "月份，如 2024-05（留空为全部）", Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        PrimaryButton("查询", width = 72.dp, height = 40.dp, onClick = onQuery)
    }
}

/** A card a record, or the [empty] note when there are none. */
@Composable
internal fun RecordCards(empty: String, rows: List<JsonObject>, row: @Composable (JsonObject) -> Unit) {
    if (rows.isEmpty()) PageNote(empty)
    rows.forEach { r ->
        CardX { row(r) }
        Spacer(Modifier.height(8.dp))
    }
}
