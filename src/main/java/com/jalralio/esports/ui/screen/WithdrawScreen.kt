/*
 * Drives the withdrawal page from WithdrawViewModel. The page loads once on entry, refreshes the
 * bound account whenever it resumes, and shows a loading, error, done or form view according to
 * the model's flags. The form writes model.amount directly. The submit button opens the password
 * dialog only after validateForSubmit passes, and confirming closes the dialog and calls submit
 * with the typed password. Messages the model puts in flash become toasts and are then cleared.
 * The dialog flag and the password live in this composable, not in the model.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.AmountRow
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.GlassDialog
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/** 提现：通道选择与绑定、金额、费用明细，输入支付密码后提交。 */
@Composable
fun WithdrawScreen(
    onBack: () -> Unit,
    onDone: () -> Unit,
    onBindAccount: (String) -> Unit,
    model: WithdrawViewModel = viewModel(),
) {
    val context = LocalContext.current
    var askPassword by remember { mutableStateOf(false) }
    var password by remember { mutableStateOf("") }

    // Keyed on Unit, so load runs once while this screen stays composed, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    // Keyed on flash. Setting it back to null after the toast means a later message with the same
    // text changes the key again and is shown as well.
    LaunchedEffect(model.flash) { model.flash?.let { context.toast(it); model.flash = null } }
    // 去授权绑定后回到前台时重拉绑定状态
    val lifecycleOwner = LocalLifecycleOwner.current
    // An observer added while the page is already resumed is brought up to the current state and
    // gets ON_RESUME at once, so refreshBind also runs on entry. onDispose removes the observer,
    // so a page that has been left stops reacting.
    DisposableEffect(lifecycleOwner) {
        val o = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_RESUME) model.refreshBind() }
        lifecycleOwner.lifecycle.addObserver(o)
        onDispose { lifecycleOwner.lifecycle.removeObserver(o) }
    }

    LuyiPage(title = "提现", onBack = onBack) {
        when {
            model.loading -> LoadingBox()
            // The retry button reruns the full load, not only the part that failed.
            model.error != null -> ErrorBox(model.error ?: "加载失败") { model.load() }
            // After a successful submit the done view replaces the form, and 完成 leaves through
            // onDone.
            model.done -> Column(Modifier.fillMaxWidth().padding(LuyiDimen.pageH), verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap)) {
                CardX {
                    Text("提现申请已提交", color = LuyiColor.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text("到账后可在提现记录查看", color = LuyiColor.textSecondary, style = MaterialTheme.typography.bodySmall)
                }
                PrimaryButton("完成", Modifier.fillMaxWidth(), onClick = onDone)
            }
            else -> Column(Modifier.fillMaxWidth().padding(LuyiDimen.pageH), verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap)) {
                CardX {
                    Text("可提现余额（元）", color = LuyiColor.textSecondary, fontSize = 13.sp)
                    Text("¥" + model.balance, color = LuyiColor.text, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                }
                CardX { WithdrawChannelSection(model, onBindAccount) }
                CardX {
                    AmountRow(
                        value = model.amount,
                        onValueChange = { model.amount = it.filter { ch -> ch.isDigit() || ch == '.' } },
                        placeholder = "最低提现 ${model.minAmount} 元",
                        onAll = { model.amount = model.balance },
                    )
                }
                CardX { WithdrawFeeDetails(model) }
                if (model.tips.isNotBlank()) {
                    Text(model.tips, color = LuyiColor.textSecondary, style = MaterialTheme.typography.bodySmall)
                }
                PrimaryButton("申请提现", Modifier.fillMaxWidth(), loading = model.submitting) {
                    // The password is emptied before the dialog opens, so an entry from an earlier
                    // attempt does not carry over.
                    if (model.validateForSubmit()) { password = ""; askPassword = true }
                }
            }
        }
    }

    // Confirming closes the dialog before submitting, and the confirm button is disabled while a
    // submission runs, so the dialog cannot start a second submit meanwhile.
    GlassDialog(
        visible = askPassword,
        onDismiss = { askPassword = false },
        title = "输入支付密码",
        confirmText = "确认提现",
        confirmEnabled = !model.submitting,
        onConfirm = { askPassword = false; model.submit(password) },
        cancelText = "取消",
    ) {
        // Keeps digits only, at most six; for example, pasting 12a3456789 gives 123456.
        LuyiField(password, { password = it.filter { ch -> ch.isDigit() }.take(6) }, "6 位数字支付密码", keyboardType = KeyboardType.NumberPassword)
    }
}
