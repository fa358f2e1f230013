package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.GlassDialog
import com.jalralio.esports.ui.common.LuyiTopBar
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import kotlinx.coroutines.delay

@Composable
fun ConfirmScreen(onBack: () -> Unit, onResult: (orderId: Int) -> Unit = {}) {
    val context = LocalContext.current
    val vm: ConfirmViewModel = viewModel()

    // flash 提示
    LaunchedEffect(vm.flash) {
        // Clearing flash after the toast lets the same message show again later. Setting it to
        // null restarts this effect, which then does nothing.
        vm.flash?.let { toast(context, it); vm.flash = null }
    }
    // 无草稿兜底：提示后回退
    LaunchedEffect(Unit) {
        // This runs once, on first composition. The 700 ms delay gives the toast time to appear
        // before leaving. If the screen leaves composition during the delay, the coroutine is
        // cancelled and onBack is not called.
        if (vm.draft == null) {
            toast(context, "请先选择发单信息")
            delay(700)
            onBack()
        }
    }

    // An empty string means no sheet is open, so only one sheet can show at a time. Plain remember
    // keeps it across recompositions but not across configuration changes.
    var sheet by remember { mutableStateOf("") }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LuyiColor.bg_0d7)
            .imePadding()
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            LuyiTopBar("确认订单", onBack = onBack)
            // Reading draft into a local lets the null check smart-cast it, since vm.draft is a
            // mutable property.
            val draft = vm.draft
            if (draft == null) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    PageNote("请先选择发单信息")
                }
            } else {
                // weight(1f) gives the scrolling column only the leftover height, so PayBar stays
                // pinned below it.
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
                PayBar(vm) { vm.submit(onResult) }
            }
        }

        // ── 底部弹层 ──
        when (sheet) {
            "contact" -> ConfirmSheet("请选择联系方式", onDismiss = { sheet = "" }) {
                ContactSheetBody(vm) { sheet = "" }
            }
            "price" -> ConfirmSheet("编辑价格和时间", onDismiss = { sheet = "" }) {
                PriceSheetBody(vm) { sheet = "" }
            }
            "coupon" -> ConfirmSheet("选择优惠券", onDismiss = { sheet = "" }) {
                CouponSheetBody(vm) { sheet = "" }
            }
        }

        // ── 智能出码关闭提示 ──
        if (vm.showSmartOff) {
            // The if above already controls visibility. Both dismiss and confirm clear the flag so
            // the dialog closes.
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
