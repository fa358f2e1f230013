/*
 * Draws the runner workbench: an availability bar, a scrollable tab strip and one pane per tab id,
 * all reading from and writing to one shared RunnerWorkbenchViewModel. The tab lists pair an id
 * with a label and differ in which ids they hold and in what order; WorkbenchTabs only reports the
 * tapped id through onSelect and highlights the one passed as active. Panes bind text fields and
 * switches straight to vm properties, so edits live in the view model until a save button calls
 * the matching vm method. DepositPane and CooperationPane also keep screen-local state in remember
 * blocks, and their dialogs call the vm only after the user confirms.
 */
package com.jalralio.esports.ui.screen

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.money
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.Chip
import com.jalralio.esports.ui.common.GhostButton
import com.jalralio.esports.ui.common.GlassDialog
import com.jalralio.esports.ui.common.GlassDialogDefaultText
import com.jalralio.esports.ui.common.ImagePickerGrid
import com.jalralio.esports.ui.common.KvRow
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.StatusChip
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

// 工作台各分栏：id 与标题。
val WORKBENCH_TABS = listOf("profile" to "主页资料", "assess" to "陪玩等级", "bind" to "账号绑定", "deposit" to "保证金", "cert" to "认证", "coop" to "合作方式")
/** 未通过审核：完善资料、认证、保证金与合作方式。 */
val APPLY_TABS = listOf("profile" to "主页资料", "cert" to "认证", "deposit" to "保证金", "coop" to "合作方式")
/** 俱乐部打手：合作方式随俱乐部。 */
val CLUB_RUNNER_TABS = listOf("profile" to "主页资料", "assess" to "陪玩等级", "bind" to "账号绑定", "deposit" to "保证金", "cert" to "认证")
/** 俱乐部长：不接单。 */
val CLUB_OWNER_TABS = listOf("profile" to "主页资料", "bind" to "账号绑定", "cert" to "认证")

/** 陪玩考核等级，从低到高。 */
val ASSESS_LEVELS = listOf(
    AssessLevel("c", 1, "熟悉基础玩法与规则", "基础操作熟练"),
    AssessLevel("b", 2, "理解常见战术与分路", "对线与团战稳定"),
    AssessLevel("a", 3, "能判断对局节奏并指挥", "高段位对局稳定发挥"),
    AssessLevel("s", 5, "精通版本与战术体系", "顶尖段位、职业水准"),
)

/** 缴纳保证金的快捷金额（元）。 */
val QUICK_AMOUNTS = listOf(100, 200, 500, 1000)

/**
 * Cards are shown in this list order. Each type string is compared with vm.coopType in
 * CooperationPane to mark the chosen card, and the "individual" type is checked by name there to
 * swap its select button for a club-platform link, so renaming a type changes both behaviours.
 */
internal val COOP_TIERS = listOf(
    CoopTier("casual", "灵活合作", "按单结算，随时接单", "按单结算", "无需资质",
        "劳务报酬", "按单计酬", "平台依法代扣代缴", "平台代为申报", "订单完成后结算", "平台出具收入明细",
        "适合时间不固定的打手，按完成的订单结算收入。"),
    CoopTier("longterm", "长期合作", "稳定接单，享受优先派单", "优先派单", "月度结算",
        "长期劳务合作", "按单计酬 + 月度奖励", "平台依法代扣代缴", "平台代为申报", "按月结算", "平台出具收入明细",
        "适合长期稳定接单的打手，确认后不可更改。"),
    CoopTier("individual", "个体经营", "持营业执照合作", "自行开票", "需资质审核",
        "经营合作", "按单计酬", "自行申报纳税", "自行申报", "订单完成后结算", "需开具发票",
        CoopCopy.INDIVIDUAL_OFF),
)

/**
 * Both buttons call the same onToggle, so the caller decides which way the switch goes from its
 * own state. While toggling, going offline disables the ghost button, and going online passes the
 * flag to PrimaryButton as loading.
 */
@Composable
fun OnlineBar(available: Boolean, toggling: Boolean, onToggle: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(LuyiColor.white).padding(horizontal = LuyiDimen.pageH, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the status texts all width the button leaves over, which keeps the
        // button pinned to the end of the row.
        Column(Modifier.weight(1f)) {
            Text(if (available) "接单中" else "已下线", color = if (available) LuyiColor.success else LuyiColor.textSecondary,
                fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(if (available) "发单人可在大厅与主页找到你" else "上线后可在接单大厅抢单", color = LuyiColor.textSecondary, fontSize = 12.sp)
        }
        if (available) GhostButton("下线休息", enabled = !toggling, onClick = onToggle)
        else PrimaryButton("上线接单", loading = toggling, width = 110.dp, height = 36.dp, onClick = onToggle)
    }
}

/**
 * Rows can hold up to six tabs, so the strip scrolls sideways. horizontalScroll comes before
 * padding, which makes the padding part of the scrolled content rather than a fixed inset.
 */
@Composable
fun WorkbenchTabs(active: String, onSelect: (String) -> Unit, tabs: List<Pair<String, String>>) {
    Row(
        Modifier.fillMaxWidth().background(LuyiColor.white).horizontalScroll(rememberScrollState())
            .padding(horizontal = LuyiDimen.pageH / 2),
    ) {
        tabs.forEach { (id, label) ->
            val on = id == active
            // clickable is applied before padding, so the 10.dp padding is part of the tap target.
            Column(Modifier.clickable { onSelect(id) }.padding(horizontal = 10.dp, vertical = 10.dp),
                horizontalAlignment = Alignment.CenterHorizontally) {
                Text(label, color = if (on) LuyiColor.primary else LuyiColor.text2, fontSize = 14.sp,
                    fontWeight = if (on) FontWeight.Bold else FontWeight.Normal)
                Spacer(Modifier.height(4.dp))
                // The underline is drawn for every tab and only painted white when inactive, so
                // selecting a tab changes colour but never the tab's height.
                Box(Modifier.width(18.dp).height(3.dp).clip(RoundedCornerShape(2.dp))
                    .background(if (on) LuyiColor.primary else LuyiColor.white))
            }
        }
    }
}

/** 主页资料：背景图、简介与陪玩服务。 */
@Composable
fun ProfilePane(vm: RunnerWorkbenchViewModel, onOpenHome: () -> Unit) {
    val context = LocalContext.current
    // The picker is limited to images by the request below. A cancelled pick gives a null uri and
    // is ignored. The context is captured here because uploadCover needs it and the callback runs
    // outside composition.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { vm.uploadCover(context, it) }
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
        CardX {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // A blank nickname falls back to the id, for example "打手 #42" when myId is 42.
                    Text(vm.userNickname.ifBlank { "打手 #${vm.myId}" }, color = LuyiColor.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text("ID ${vm.myId}", color = LuyiColor.textSecondary, fontSize = 12.sp)
                }
                MiniTextButton("查看我的主页", onOpenHome)
            }
        }
        Spacer(Modifier.height(10.dp))
        CardX {
            // The header action label swaps to the uploading text while vm.coverUploading is set;
            // its click always launches the picker.
            SectionHead("主页背景图", if (vm.coverUploading) "上传中…" else "更换") {
                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
            // The preview and its spacer appear together only for a non-blank cover, so no gap is
            // left when there is none.
            if (vm.cover.isNotBlank()) {
                AsyncImage(vm.cover, "主页背景图", contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxWidth().height(120.dp).clip(RoundedCornerShape(8.dp)))
                Spacer(Modifier.height(10.dp))
            }
            // Each keystroke is written into vm.intro; nothing leaves the view model until the
            // save button calls saveProfile.
            LuyiField(vm.intro, { vm.intro = it }, "介绍你的擅长位置、段位与服务特色", label = "主页简介", singleLine = false, minLines = 3)
            Spacer(Modifier.height(10.dp))
            PrimaryButton("保存主页", loading = vm.profileSaving) { vm.saveProfile() }
        }
        Spacer(Modifier.height(10.dp))
        CardX {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("陪玩服务", color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Text("开启后发单人可按小时预约陪玩，单次最长 ${vm.companionMaxHours} 小时", color = LuyiColor.textSecondary, fontSize = 12.sp)
                }
                // Flipping the switch only sets vm.companionEnabled; the price and intro fields
                // below are edited the same way, and only the button calls saveCompanion.
                Switch(checked = vm.companionEnabled, onCheckedChange = { vm.companionEnabled = it })
            }
            Spacer(Modifier.height(8.dp))
            LuyiField(vm.companionPrice, { vm.companionPrice = it }, "每小时价格", label = "陪玩价格", keyboardType = KeyboardType.Decimal, suffix = "元/小时")
            Spacer(Modifier.height(8.dp))
            LuyiField(vm.companionIntro, { vm.companionIntro = it }, "陪玩服务说明", label = "服务简介", singleLine = false, minLines = 2)
            Spacer(Modifier.height(10.dp))
            PrimaryButton("保存陪玩服务", loading = vm.companionBusy) { vm.saveCompanion() }
        }
    }
}

/** 陪玩等级：当前等级与各级考核要求。 */
@Composable
fun AssessPane(vm: RunnerWorkbenchViewModel) {
    // The current level is matched against ASSESS_LEVELS by lv, so if cur.lv is "b" the B row is
    // drawn in primary colour and bold; an lv that matches no entry highlights nothing.
    val cur = vm.assessInfo
    Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
        CardX {
            SectionHead("当前等级：${cur.lv.uppercase()} 级")
            KvRow("游戏理解", cur.understand)
            KvRow("游戏技术", cur.skill)
            KvRow("考核游戏数量", "${cur.count} 款")
        }
        Spacer(Modifier.height(10.dp))
        CardX {
            SectionHead("等级说明")
            ASSESS_LEVELS.forEach { l ->
                KvRow("${l.lv.uppercase()} 级", "${l.understand} · ${l.skill} · 考核 ${l.count} 款",
                    color = if (l.lv == cur.lv) LuyiColor.primary else LuyiColor.text, bold = l.lv == cur.lv)
            }
            Spacer(Modifier.height(8.dp))
            // signUpNote has a ColumnScope receiver, so it is called with this, the scope of the
            // CardX content it sits in.
            RunnerAssessNotes.signUpNote(this)
        }
    }
}

/** 账号绑定：抖音授权与各平台主页链接。 */
@Composable
fun BindPane(vm: RunnerWorkbenchViewModel, open: (String) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
        CardX {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("抖音账号", color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Text(if (vm.dyBound) "已绑定" else "未绑定", color = if (vm.dyBound) LuyiColor.success else LuyiColor.textSecondary, fontSize = 12.sp)
                }
                // The bind button is shown only while unbound; it hands open to bindDouyin.
                if (!vm.dyBound) GhostButton("绑定抖音") { vm.bindDouyin(open) }
            }
        }
        Spacer(Modifier.height(10.dp))
        CardX {
            SectionHead("社交主页")
            // Each row holds a label, the current nickname and link read in this composition, and
            // a setter that writes both vm fields together.
            val rows = listOf(
                Triple("虎牙", vm.nameHuya to vm.linkHuya, { n: String, l: String -> vm.nameHuya = n; vm.linkHuya = l }),
                Triple("快手", vm.nameKuaishou to vm.linkKuaishou, { n: String, l: String -> vm.nameKuaishou = n; vm.linkKuaishou = l }),
                Triple("哔哩哔哩", vm.nameBilibili to vm.linkBilibili, { n: String, l: String -> vm.nameBilibili = n; vm.linkBilibili = l }),
                Triple("微博", vm.nameWeibo to vm.linkWeibo, { n: String, l: String -> vm.nameWeibo = n; vm.linkWeibo = l }),
                Triple("小红书", vm.nameXiaohongshu to vm.linkXiaohongshu, { n: String, l: String -> vm.nameXiaohongshu = n; vm.linkXiaohongshu = l }),
            )
            rows.forEach { (label, v, set) ->
                Text(label, color = LuyiColor.text2, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
                // Each field passes the other value from v unchanged, so typing a nickname calls
                // set(newName, currentLink). Since rows is rebuilt on every recomposition, v
                // always holds the latest pair.
                LuyiField(v.first, { set(it, v.second) }, "$label 昵称")
                Spacer(Modifier.height(4.dp))
                LuyiField(v.second, { set(v.first, it) }, "$label 主页链接 https://")
            }
            Spacer(Modifier.height(10.dp))
            PrimaryButton("保存链接", loading = vm.bindSaving) { vm.saveLinks() }
        }
    }
}

/** 保证金：账本、缴纳、退回、信用额度与流水。 */
@Composable
fun DepositPane(vm: RunnerWorkbenchViewModel, open: (String) -> Unit) {
    val context = LocalContext.current
    // Four local states: payAmount and showRecharge serve the payment card, refundAmt and
    // pendingRefund the refund card. pendingRefund null means no dialog, blank means refund
    // everything, any other value is the amount shown.
    val payAmount = remember { mutableStateOf("") }
    val showRecharge = remember { mutableStateOf(false) }
    val refundAmt = remember { mutableStateOf("") }
    val pendingRefund = remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
        CardX {
            SectionHead("保证金账本")
            // Every amount goes through money and gets a ¥ prefix; the credit row also shows the
            // frozen part of the limit in parentheses.
            KvRow("保证金余额", "¥" + money(vm.depBalance), bold = true)
            KvRow("冻结中", "¥" + money(vm.depFrozen))
            KvRow("可用", "¥" + money(vm.depAvailable))
            KvRow("信用额度", "¥" + money(vm.creditLimit) + "（冻结 ¥" + money(vm.creditFrozen) + "）")
            if (vm.depInDebt) PageNote("保证金欠费，请先补缴后再接单", LuyiColor.danger)
        }
        Spacer(Modifier.height(10.dp))
        // The wallet balance is parsed here; text that is not a number counts as 0.0. showRecharge
        // is handed down as well, and while it is true the insufficient-balance dialog below is
        // shown.
        CardX { DepositPaneInnerContent(vm, context, vm.walletBalance.toDoubleOrNull() ?: 0.0, payAmount, showRecharge) }
        Spacer(Modifier.height(10.dp))
        // The refund confirmation below opens whenever this content sets pendingRefund to a
        // non-null value.
        CardX { DepositPaneContent(vm, context, refundAmt, pendingRefund) }
        if (vm.creditEnabled) {
            Spacer(Modifier.height(10.dp))
            CardX {
                SectionHead("信用免押")
                Text("通过信用评估后可获得免押额度。", color = LuyiColor.textSecondary, fontSize = 12.sp)
                Spacer(Modifier.height(8.dp))
                GhostButton("申请信用额度", enabled = !vm.depositBusy) { vm.applyCredit(open) }
            }
        }
        Spacer(Modifier.height(10.dp))
        CardX {
            SectionHead("保证金流水", "共 ${vm.flowTotal} 条")
            if (vm.flows.isEmpty()) Text("暂无流水", color = LuyiColor.textFaint, fontSize = 13.sp)
            vm.flows.forEach { DepositFlowRow(it) }
            // "Load more" appears only while fewer flows are loaded than flowTotal, for example 20
            // of 35. Its label shows loading while vm.flowLoading is set.
            if (vm.flows.size < vm.flowTotal) MiniTextButton(if (vm.flowLoading) "加载中…" else "加载更多") { vm.loadFlows(false) }
        }
    }
    // The dialogs come after the Column, so they are not part of the scrolling card layout;
    // visibility is driven only by the two states.
    GlassDialog(
        visible = showRecharge.value, onDismiss = { showRecharge.value = false }, title = "余额不足",
        confirmText = "知道了", onConfirm = { showRecharge.value = false },
    ) { GlassDialogDefaultText("钱包余额 ¥${money(vm.walletBalance)} 不足，请先到「钱包」充值后再缴纳保证金。") }
    // onConfirm copies the amount before clearing pendingRefund, because clearing it first would
    // lose the value. orEmpty turns null into "", the full-refund case, and the callback empties
    // the typed refund amount.
    GlassDialog(
        visible = pendingRefund.value != null, onDismiss = { pendingRefund.value = null }, title = "退回保证金",
        confirmText = "确认退回", cancelText = "取消",
        onConfirm = {
            val amt = pendingRefund.value.orEmpty()
            pendingRefund.value = null
            vm.refundDeposit(amt) { refundAmt.value = "" }
        },
    ) { GlassDialogDefaultText(if (pendingRefund.value.isNullOrBlank()) "将全部可退保证金退回到账户余额。" else "将 ¥${pendingRefund.value} 退回到账户余额。") }
}

/** 认证：打手实名（人脸）与游戏段位认证。 */
@Composable
fun CertPane(vm: RunnerWorkbenchViewModel, open: (String) -> Unit) {
    val context = LocalContext.current
    Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
        CardX {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("打手实名认证", color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                StatusChip(if (vm.runnerVerified) "已认证" else "未认证", if (vm.runnerVerified) LuyiColor.success else LuyiColor.warning)
            }
            // A verified runner sees name and time; otherwise the face-check button shows, and the
            // query button appears only while vm.facePending is set.
            if (vm.runnerVerified) {
                KvRow("姓名", vm.realName)
                KvRow("认证时间", vm.verifiedAt)
            } else {
                Spacer(Modifier.height(8.dp))
                PrimaryButton("开始人脸认证", loading = vm.faceBusy) { vm.startFace(open) }
                if (vm.facePending) {
                    Spacer(Modifier.height(8.dp))
                    GhostButton("我已完成认证，查询结果", enabled = !vm.faceBusy) { vm.queryFace() }
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        CardX {
            SectionHead("游戏段位认证", "已认证 ${vm.certCount} 款")
            if (vm.certs.isEmpty()) Text("暂无可认证的游戏", color = LuyiColor.textFaint, fontSize = 13.sp)
            else Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                vm.certs.forEach { c ->
                    val id = c.intFromObject("game_id")
                    Chip(c.str("game_name").ifBlank { "游戏 #$id" }, vm.certGameId == id) { vm.selectCertGame(id) }
                }
            }
            // The status line shows only for the selected game and only when its status text is
            // not blank.
            vm.certs.firstOrNull { it.intFromObject("game_id") == vm.certGameId }?.let { c ->
                val st = c.str("status_text")
                if (st.isNotBlank()) Text("状态：$st", color = LuyiColor.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
            }
            Spacer(Modifier.height(8.dp))
            LuyiField(vm.certGameUid, { vm.certGameUid = it }, "游戏内昵称 / UID", label = "游戏账号")
            Spacer(Modifier.height(8.dp))
            LuyiField(vm.certRankScore, { vm.certRankScore = it }, "段位分数", label = "段位分", keyboardType = KeyboardType.Number)
            Spacer(Modifier.height(8.dp))
            Text("战绩截图（最多 2 张）", color = LuyiColor.textSecondary, fontSize = 12.sp)
            // The picked shots are written back through vm.certShots, with a limit of 2 matching
            // the caption above.
            ImagePickerGrid(vm.certShots, 2, vm.certSaving) { vm.certShots = it }
            Spacer(Modifier.height(10.dp))
            // Saving stays disabled while certGameId is 0, the value this pane treats as no game
            // selected.
            PrimaryButton("保存认证", loading = vm.certSaving, enabled = vm.certGameId != 0) { vm.saveCert(context) }
        }
    }
}

/** 合作方式：选择并锁定合作档位。 */
@Composable
fun CooperationPane(vm: RunnerWorkbenchViewModel, onOpenClubPlatform: () -> Unit) {
    // confirmType holds the tier awaiting confirmation; null keeps the dialog hidden.
    val confirmType = remember { mutableStateOf<CoopTier?>(null) }
    Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
        // Order decides the note: a "rejected" or "pending" review status wins over a locked
        // state, so status "pending" with coopLocked true still shows the reviewing note. A
        // rejection reason is appended in full-width parentheses only when not blank.
        val (note, color) = when {
            vm.coopVerifyStatus == "rejected" -> (CoopCopy.REJECTED + vm.coopRejectReason.let { if (it.isBlank()) "" else "（$it）" }) to LuyiColor.danger
            vm.coopVerifyStatus == "pending" -> CoopCopy.REVIEWING to LuyiColor.warning
            vm.coopOnlineAllowed || vm.coopLocked -> CoopCopy.LOCKED to LuyiColor.success
            else -> CoopCopy.PENDING to LuyiColor.warning
        }
        // The note is hidden while vm.coopLoading is set, so a half-loaded status is never shown.
        if (!vm.coopLoading) PageNote(note, color)
        COOP_TIERS.forEach { t ->
            val chosen = vm.coopType == t.type
            CardX {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(t.name, color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        Text(t.subtitle, color = LuyiColor.textSecondary, fontSize = 12.sp)
                    }
                    // Only the tier matching vm.coopType gets a chip, reading locked or selected
                    // by vm.coopLocked.
                    if (chosen) StatusChip(if (vm.coopLocked) "已锁定" else "已选择", LuyiColor.success)
                }
                Spacer(Modifier.height(6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) { StatusChip(t.highlightTag, LuyiColor.primary); StatusChip(t.conditionTag, LuyiColor.primary) }
                KvRow("合作性质", t.nature)
                KvRow("报酬", t.reward)
                KvRow("税务", t.tax)
                KvRow("申报", t.report)
                KvRow("结算", t.settle)
                KvRow("凭证", t.voucher)
                Text(t.desc, color = LuyiColor.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
                // The individual tier never gets a select button; the other tiers show one only
                // until the choice is locked.
                if (t.type == "individual") {
                    Spacer(Modifier.height(8.dp))
                    GhostButton("前往俱乐部平台", onClick = onOpenClubPlatform)
                } else if (!vm.coopLocked) {
                    Spacer(Modifier.height(8.dp))
                    // Pressing the button only stores the tier; every tier's button shows loading
                    // while vm.coopBusy is set.
                    PrimaryButton("选择${t.name}", loading = vm.coopBusy) { confirmType.value = t }
                }
            }
            Spacer(Modifier.height(10.dp))
        }
        PageNote(CoopCopy.DISCLAIMER, LuyiColor.textFaint)
    }
    // The tier is read once per composition, and onConfirm uses that captured value before
    // clearing the state.
    val t = confirmType.value
    GlassDialog(
        visible = t != null, onDismiss = { confirmType.value = null }, title = "确认合作方式",
        confirmText = "确认并锁定", cancelText = "再想想",
        onConfirm = { t?.let { vm.confirmCooperation(it.type) }; confirmType.value = null },
    ) { GlassDialogDefaultText("确认选择「${t?.name.orEmpty()}」？确认后合作方式将锁定，不可更改。") }
}
