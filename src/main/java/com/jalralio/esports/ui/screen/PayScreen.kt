/*
 * Compose checkout screen that loads one order through PayViewModel, shows its title and amount,
 * and lets the user pay from their wallet balance or through one of the view model's payment
 * channels. Control flows from the order card's button to the method sheet; confirming the sheet
 * either calls payByChannel directly or opens a password dialog that calls payByWallet. Loading,
 * order, sheet and dialog visibility, selected channel and flash messages all live in the view
 * model; only the typed password is local state. The Airwallex SDK is disposed when the screen
 * leaves composition.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.GlassDialog
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.LuyiInfoCard
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PayMethodItem
import com.jalralio.esports.ui.common.PayMethodSheet
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import kotlin.text.take

/** 收银台：拉订单 → 选支付方式 → 支付。 */
@Composable
fun PayScreen(orderId: Int, onBack: () -> Unit, onPaid: () -> Unit, onDismiss: () -> Unit = {}) {
    val ctx = LocalContext.current
    val focusManager = LocalFocusManager.current
    val vm: PayViewModel = viewModel()
    // Kept in composition rather than the view model; it is reset to empty each time the password
    // dialog is opened from the sheet.
    var pwd by remember { mutableStateOf("") }

    // Keyed on orderId, so the order is reloaded if the screen is recomposed with a different id.
    LaunchedEffect(orderId) { vm.load(orderId) }
    // Clearing flash after toasting lets a later message with the same text change the key again
    // and be shown; the rerun with a null key does nothing.
    LaunchedEffect(vm.flash) { vm.flash?.let { toast(ctx, it); vm.flash = null } }
    // The Unit key means onDispose runs only when the screen leaves composition, not on
    // recomposition.
    DisposableEffect(Unit) { onDispose { vm.disposeAirwallexSdk() } }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        LuyiPage("收银台", onBack) {
            // Loading is checked first, so a stale error or null order is not shown while a load
            // is in progress.
            when {
                vm.loading -> Text("加载中…", color = LuyiColor.textSecondary)
                vm.order == null -> Text(vm.error ?: "订单不存在", color = LuyiColor.textSecondary)
                else -> {
                    val o = vm.order!!
                    LuyiInfoCard(title = "订单信息") {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(o.title, color = LuyiColor.textPrimary, fontSize = 13.sp); Text("包含进度修改 1 次", color = LuyiColor.textSecondary, fontSize = 12.sp)
                        }
                        Spacer(Modifier.height(12.dp)); Text("金额", color = LuyiColor.textSecondary, fontSize = 12.sp)
                        Text("¥ ${o.price_amount}", color = LuyiColor.textBrandBold, fontSize = 24.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(12.dp)); Text("* 订单支付后，会自动为您提交订单，并赠送进度修改 1 次，如需修改，请点击待完成 – 详情操作修改。", color = LuyiColor.textSecondary, fontSize = 12.sp)
                        Spacer(Modifier.height(12.dp))
                        // The button only opens the method sheet; paying is started from the sheet
                        // or the dialog.
                        PrimaryButton("确定支付 ¥${o.price_amount}", onClick = { vm.showSheet = true }, loading = vm.paying)
                    }
                }
            }
        }

        if (vm.showSheet && vm.order != null) {
            // Both amounts are strings; an unparseable value becomes 0.0, which disables the
            // wallet. For example, price "30.00" and balance "25.5" give 25.5 < 30, so the wallet
            // entry is shown with "（余额不足）" and is disabled.
            val orderAmount = vm.order!!.price_amount.toDoubleOrNull() ?: 0.0
            val balance = vm.balance.toDoubleOrNull() ?: 0.0
            val canWallet = orderAmount > 0 && balance >= orderAmount
            // The wallet entry always comes first under the sentinel channel "__wallet__",
            // followed by the view model's channels in their order.
            val items = (listOf(
                PayMethodItem(
                    channel = "__wallet__",
                    name = "余额支付",
                    subtitle = "可用 ¥${vm.balance}" + if (canWallet) "" else "（余额不足）",
                    enabled = canWallet
                )
            ) + vm.channels.map { c ->
                PayMethodItem(channel = c.channel, name = c.name)
            })
            // onSelect refuses a disabled wallet with a toast and leaves the selection unchanged.
            // onConfirm hides the sheet before choosing a payment path.
            PayMethodSheet(
                methods = items,
                selected = vm.selectedChannel,
                amountText = "¥${vm.order!!.price_amount}",
                paying = vm.paying,
                onSelect = { ch ->
                    if (ch == "__wallet__" && !canWallet) toast(ctx, "余额不足") else vm.selectedChannel = ch
                },
                onDismiss = { vm.showSheet = false },
                onConfirm = {
                    vm.showSheet = false
                    if (vm.selectedChannel == "__wallet__") {
                        // The wallet path checks balance first, then whether a pay password is
                        // set, and opens the dialog only if both pass.
                        if (!canWallet) toast(ctx, "余额不足，请选择其他支付方式")
                        else if (!vm.hasPayPassword) toast(ctx, "未设置支付密码，请先前往「我的 - 支付密码」设置")
                        else { pwd = ""; vm.showPwd = true }
                    } else {
                        // Every selection other than the wallet sentinel goes to the channel
                        // payment, which also gets the context.
                        vm.payByChannel(orderId, ctx, onPaid)
                    }
                }
            )
        }

        if (vm.showPwd && vm.order != null) {
            // Confirm needs exactly six characters, since input is capped at six. The dialog
            // closes before payByWallet is called.
            GlassDialog(
                visible = true, onDismiss = { vm.showPwd = false },
                title = "请输入支付密码",
                cancelText = "取消",
                confirmText = "确定",
                onConfirm = {
                    if (pwd.length < 6) toast(ctx, "请输入 6 位支付密码")
                    else { vm.showPwd = false; vm.payByWallet(orderId, pwd, onPaid) }
                }
            ) {
                Column {
                    Text("订单金额 ¥${vm.order!!.price_amount}", color = LuyiColor.textSecondary, fontSize = 13.sp)
                    Spacer(Modifier.height(10.dp))
                    LuyiField(
                        pwd,
                        { v -> pwd = v.filter { it.isDigit() }.take(6) },
                        "6 位支付密码",
                        keyboardType = KeyboardType.NumberPassword
                    )
                }
            }
        }
    }
}
