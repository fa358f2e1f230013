/*
 * Shows one order's detail page with status-dependent action cards, plus shared helpers for status
 * colours, remaining-time text and cancel-request wording. OrderDetailScreen loads the order
 * through OrderDetailViewModel and treats the viewer as the customer when vm.myId matches
 * customer_id, otherwise as the runner. From role and status it picks at most one action card.
 * Dialog visibility flags and input text live in remembered state at the top level and are passed
 * down to the cards. After each action the order is reloaded, either through a success callback or
 * through the flash effect, so the cards follow the new status.
 */
package com.jalralio.esports.ui.screen

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.stringList
import com.jalralio.esports.ui.common.ChoiceChips
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.GlassDialog
import com.jalralio.esports.ui.common.ImagePickerGrid
import com.jalralio.esports.ui.common.ImageThumbRow as ImageWrap
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.PageNote as Tip
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/** 订单状态色（标题状态文字）。 */
internal fun statusColor(status: Int): Color = when (status) {
    // Each status maps to one theme colour; any status not listed here uses textSecondary.
    0, 3 -> LuyiColor.warning
    1, 2, 8, 9 -> LuyiColor.primary
    4 -> LuyiColor.success
    6 -> LuyiColor.danger
    else -> LuyiColor.textSecondary
}

/** 剩余服务时间：按天 / 小时 / 分钟展示，到点或超时为「已超时」。 */
internal fun formatRemain(seconds: Long): String {
    // Zero and negative values both count as timed out.
    if (seconds <= 0L) return "已超时"
    // Example: 90061 s gives d = 1, h = 3661 / 3600 = 1 and m = 61 / 60 = 1, so the result is
    // "1天1小时1分". 125 s gives "2分5秒", and 45 s gives "45秒".
    val d = seconds / 86_400
    val h = seconds % 86_400 / 3_600
    val m = seconds % 3_600 / 60
    return when {
        d > 0 -> "${d}天${h}小时${m}分"
        h > 0 -> "${h}小时${m}分"
        // Seconds appear only once days and hours are both zero.
        m > 0 -> "${m}分${seconds % 60}秒"
        else -> "${seconds}秒"
    }
}

/** 撤单申请状态文案；客服介入时按看的人是打手还是发单人措辞。 */
internal fun cancelStatusText(status: Int, iAmRunner: Boolean): String = when (status) {
    0 -> "待处理"
    1 -> "已同意"
    2 -> "已拒绝"
    // Status 3 is the only case whose wording depends on the viewer's role.
    3 -> if (iAmRunner) "客服介入中，请配合核实" else "客服介入中，请耐心等待"
    4 -> "客服已处理"
    else -> "未知状态"
}

/** 撤单原因类型（CancelRequestReq.reason_type）。 */
private val CANCEL_TYPES = listOf("self", "negotiate", "other")
/**
 * Keys must match the codes in CANCEL_TYPES, because ChoiceChips looks up each label by code.
 */
private val CANCEL_TYPE_TEXT = mapOf("self" to "个人原因", "negotiate" to "双方协商一致", "other" to "其他原因")

/** 订单详情：状态 + 信息卡，按身份和状态给出对应操作卡；顶栏由路由外层提供。 */
@Composable
fun OrderDetailScreen(
    orderId: Int,
    onBack: () -> Unit,
    onPay: (Int) -> Unit,
    onChat: (Int) -> Unit,
    onReview: (Int) -> Unit,
    onDispute: (Int) -> Unit,
) {
    // Dialog flags and tip input are MutableState objects rather than delegated vars, because the
    // cards below receive them and write to them.
    val context = LocalContext.current
    val vm: OrderDetailViewModel = viewModel()
    val showCancelOrder = remember { mutableStateOf(false) }
    val showCancel = remember { mutableStateOf(false) }
    val showDispute = remember { mutableStateOf(false) }
    val showTip = remember { mutableStateOf(false) }
    val tipAmount = remember { mutableStateOf("") }
    val tipPassword = remember { mutableStateOf("") }
    var startUris by remember { mutableStateOf(listOf<Uri>()) }
    var doneUris by remember { mutableStateOf(listOf<Uri>()) }
    val msg: (String) -> Unit = { toast(context, it) }

    // Keyed on orderId, so opening a different order triggers a fresh load.
    LaunchedEffect(orderId) { vm.load(orderId) }
    // An action's result shows once, then the order reloads so status and cards follow it.
    LaunchedEffect(vm.flash) { vm.flash?.let { toast(context, it); vm.flash = null; vm.load(orderId) } }
    // Read once per composition, so the checks below all see the same order snapshot.
    val o = vm.order
    // The tip is fetched only while status is 4, and the effect runs again each time the status
    // changes.
    LaunchedEffect(o?.status) { if (o?.status == 4) vm.loadTip(orderId) }

    // With no order, a running load shows the spinner; otherwise the error text or a fallback
    // message appears with a retry that calls load again.
    if (o == null) {
        if (vm.loading) LoadingBox() else ErrorBox(vm.error ?: "订单不存在") { vm.load(orderId) }
        return
    }
    // A zero myId never counts as the customer, so such a viewer falls through to the runner
    // branches.
    val iAmCustomer = vm.myId != 0 && vm.myId == o.customer_id
    val iAmRunner = !iAmCustomer
    // Blank channels are dropped. Example: phone "1", WeChat blank and QQ "2" give "手机 1  QQ 2".
    val contactText = listOf("手机" to o.contact_phone, "微信" to o.contact_wechat, "QQ" to o.contact_qq)
        .filter { it.second.isNotBlank() }.joinToString("  ") { "${it.first} ${it.second}" }
    val startImgs = stringList(o.start_images)
    val doneImgs = stringList(o.done_images)
    // A request whose id is 0 is treated as no request at all.
    val cancelReq = vm.cancelReq?.takeIf { it.id != 0 }
    // Statuses 0 and 3 count as pending; while pending, the cards hide their cancel button and
    // show a notice instead.
    val cancelPending = cancelReq != null && cancelReq.status in listOf(0, 3)

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = LuyiDimen.pageH, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
    ) {
        // The status/info card and the contact card appear for every status and both roles.
        item { with(OrderDetailItem(iAmRunner, o, contactText)) { invoke() } }
        item { ContactCard(contactText, context, o, onChat) }
        if (cancelReq != null) {
            // apply_role 1 is read as "filed by the customer"; `byCustomer == iAmCustomer` tells
            // the card whether the viewer filed it.
            val byCustomer = cancelReq.apply_role == 1
            item {
                OrderDetailCancelItem(byCustomer, cancelReq, iAmRunner, byCustomer == iAmCustomer, vm, orderId, iAmCustomer)(this)
            }
        }
        when {
            // `when` takes only the first match, so a customer at status 9 reaches this branch and
            // never the runner branch for 9. Statuses with no matching branch show no action card.
            iAmCustomer && o.status in listOf(0, 1, 9) -> item { OrderDetailActionCard(o, vm, onPay, showCancelOrder) }
            iAmCustomer && o.status == 8 -> item { OrderDetailCardItem(startImgs, vm, orderId, cancelPending, showCancel) }
            iAmCustomer && o.status == 2 -> item { OrderDetailStartCard(startImgs, cancelPending, vm, showCancel, showDispute)(this) }
            iAmCustomer && o.status == 3 -> item {
                OrderDetailDoneCard(startImgs, doneImgs, vm, orderId, cancelPending, o, showCancel, showDispute)(this)
            }
            // Status 4 shows the same card to both roles; the card receives iAmCustomer to tell
            // them apart.
            o.status == 4 -> item { OrderDetailItemContent(vm, onReview, o, iAmCustomer, tipAmount, tipPassword, showTip) }
            iAmRunner && o.status == 9 -> item { WhiteCard { ConfirmDesignatedCardContent(o, vm, context) } }
            iAmRunner && o.status == 8 -> item {
                // submitText becomes null once two or more start images exist, which switches the
                // card to its waiting notice.
                RunnerImagesCard("首图", "上传 2 张：游戏主页截图 + 仓库截图", startImgs, startUris, vm, cancelPending, showCancel,
                    submitText = if (startImgs.size >= 2) null else "上传首图", onPick = { startUris = it }) {
                    // The picked images are cleared and the order reloaded only on success.
                    vm.submitStartImages(context, orderId, startUris, msg) { startUris = emptyList(); vm.load(orderId) }
                }
            }
            iAmRunner && o.status == 2 -> item {
                RunnerImagesCard("完单图", "服务完成后上传 2 张完单截图", doneImgs, doneUris, vm, cancelPending, showCancel,
                    submitText = "提交完单图", onPick = { doneUris = it }) {
                    vm.submitDoneImages(context, orderId, doneUris, msg) { doneUris = emptyList(); vm.load(orderId) }
                }
            }
            iAmRunner && o.status == 3 -> item {
                WhiteCard {
                    Column(Modifier.padding(LuyiDimen.cardPadding)) {
                        Tip("完单图已提交，等待发单人验收。")
                        SectionHead("完单图")
                        ImageWrap(doneImgs)
                    }
                }
            }
            // Status 6 matches for both roles, and the button appears only when a dispute id is
            // present.
            o.status == 6 -> item {
                WhiteCard {
                    Column(Modifier.padding(LuyiDimen.cardPadding)) {
                        Tip("订单纠纷处理中，平台客服将介入核实并裁定。", LuyiColor.danger)
                        if (o.dispute_id != 0) PrimaryButton("查看纠纷") { onDispute(o.dispute_id) }
                    }
                }
            }
        }
        // Trailing space so the last card is not flush with the bottom edge.
        item { Spacer(Modifier.height(24.dp)) }
    }

    // This dialog stays composed and is toggled by `visible`; the flag is cleared before
    // cancelOrder runs, and the reload happens in its success callback.
    GlassDialog(
        visible = showCancelOrder.value, onDismiss = { showCancelOrder.value = false },
        title = "取消订单", cancelText = "再想想", confirmText = "确定取消",
        onConfirm = { showCancelOrder.value = false; vm.cancelOrder(orderId) { vm.load(orderId) } },
    ) { Tip("取消后订单关闭，已支付的金额原路退回。") }

    // Composed only while shown, so the remembered type and reason start fresh ("self", empty)
    // each time the dialog opens.
    if (showCancel.value) {
        var type by remember { mutableStateOf("self") }
        var reason by remember { mutableStateOf("") }
        // Customers pass a reload callback; the runner path passes none.
        GlassDialog(
            visible = true, onDismiss = { showCancel.value = false },
            title = "申请撤单", cancelText = "取消", confirmText = "提交",
            onConfirm = {
                showCancel.value = false
                if (iAmCustomer) vm.applyCancelByCustomer(orderId, type, reason.trim()) { vm.load(orderId) }
                else vm.applyCancel(orderId, type, reason.trim())
            },
        ) {
            ChoiceChips(CANCEL_TYPES, CANCEL_TYPE_TEXT, type) { type = it }
            Spacer(Modifier.height(10.dp))
            // Input longer than 200 characters is cut, not rejected.
            LuyiField(reason, { reason = it.take(200) }, "请说明撤单原因", singleLine = false, minLines = 3)
        }
    }

    if (showDispute.value) {
        var reason by remember { mutableStateOf("") }
        // Confirm stays disabled until the reason has non-whitespace text; input is capped at 300
        // characters.
        GlassDialog(
            visible = true, onDismiss = { showDispute.value = false },
            title = "发起纠纷", cancelText = "取消", confirmText = "提交", confirmEnabled = reason.isNotBlank(),
            onConfirm = { showDispute.value = false; vm.dispute(orderId, reason.trim()) },
        ) {
            LuyiField(reason, { reason = it.take(300) }, "请描述问题（价格、进度、服务质量等）", singleLine = false, minLines = 3)
        }
    }

    // Validation happens on confirm and keeps the dialog open on failure. "0" or "1.2.3" fail the
    // amount check, "1.5" passes; the password must have 6 characters. Success refreshes only the
    // tip, not the order.
    GlassDialog(
        visible = showTip.value, onDismiss = { showTip.value = false },
        title = "打赏打手", cancelText = "取消", confirmText = "确定打赏",
        onConfirm = {
            if (tipAmount.value.toDoubleOrNull()?.let { it > 0 } != true) msg("请输入打赏金额")
            else if (tipPassword.value.length < 6) msg("请输入 6 位支付密码")
            else { showTip.value = false; vm.tipOrder(orderId, tipAmount.value, tipPassword.value) { vm.loadTip(orderId) } }
        },
    ) {
        // Only digits and dots get through, so extra dots can still produce text that fails
        // parsing at confirm.
        LuyiField(tipAmount.value, { v -> tipAmount.value = v.filter { it.isDigit() || it == '.' } }, "打赏金额（元）",
            keyboardType = KeyboardType.Decimal)
        Spacer(Modifier.height(10.dp))
        // Non-digits are dropped and the input is capped at 6, so the length check above passes
        // only at exactly 6 digits.
        LuyiField(tipPassword.value, { v -> tipPassword.value = v.filter { it.isDigit() }.take(6) }, "6 位支付密码",
            keyboardType = KeyboardType.NumberPassword)
    }
}

@Composable
private fun WhiteCard(content: @Composable () -> Unit) {
    // White full-width card that wraps the custom cards on this page.
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = LuyiColor.white)) { content() }
}

/** 打手上传首图 / 完单图的卡片：已传的图、选图、提交，以及撤单入口。 */
@Composable
private fun RunnerImagesCard(
    title: String,
    hint: String,
    uploaded: List<String>,
    picked: List<Uri>,
    vm: OrderDetailViewModel,
    cancelPending: Boolean,
    showCancel: MutableState<Boolean>,
    submitText: String?,
    onPick: (List<Uri>) -> Unit,
    onSubmit: () -> Unit,
) {
    WhiteCard {
        Column(Modifier.padding(LuyiDimen.cardPadding)) {
            SectionHead(title, hint)
            if (uploaded.isNotEmpty()) ImageWrap(uploaded)
            // A null submitText means the upload step is done, so the picker and submit button are
            // replaced by a notice.
            if (submitText == null) {
                Tip("首图已上传，等待发单人确认开局。")
            } else {
                // The 2 matches the two images the hint text asks for; picking and submitting both
                // follow vm.uploading.
                ImagePickerGrid(picked, 2, vm.uploading, onPick)
                Spacer(Modifier.height(10.dp))
                PrimaryButton(submitText, loading = vm.uploading, onClick = onSubmit)
            }
            // While a cancel request is pending, a notice replaces the button; otherwise the
            // button is disabled while vm.busy is true.
            if (cancelPending) {
                Tip("撤单申请处理中，等待对方确认。", Color(0xFFE6A23C))
            } else {
                OutlinedButton(
                    onClick = { showCancel.value = true },
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                    enabled = !vm.busy,
                ) { Text("申请撤单") }
            }
        }
    }
}
