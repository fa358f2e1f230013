/*
 * Renders a balance top-up screen whose state all lives in RechargeViewModel. The screen loads
 * once, checks the typed amount against the model's minimum and maximum, and then opens a payment
 * method sheet. When the model exposes payParams, the screen hands them to startChannelPay. When
 * requestNo becomes non-blank, a coroutine polls queryRecharge and writes status, tips, submitting
 * and flash back into the model. Each flash message is shown once as a toast and then cleared.
 * When model.paid is true, a result card replaces the submit button.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.money
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PayLaunchResult
import com.jalralio.esports.ui.common.PayMethodItem
import com.jalralio.esports.ui.common.PayMethodSheet
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.startChannelPay
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 余额充值：金额输入 + 支付方式选择 + 拉起支付 + 入账查询。
 * 立即充值即打开底部支付方式层。
 */
@Composable
fun RechargeScreen(
    onBack: () -> Unit,
    onPaid: () -> Unit,
    model: RechargeViewModel = viewModel(),
) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    // Polling jobs run in this composition-bound scope, so leaving the screen cancels them along
    // with the explicit cancel in onDispose.
    val rechargeScope = rememberCoroutineScope()

    // The Unit key runs load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }

    LaunchedEffect(model.flash) {
        // Resetting flash to null lets the same text toast again later, because this effect
        // restarts only when the key value changes.
        model.flash?.let { context.toast(it); model.flash = null }
    }

    // Keyed on payParams, so each new params value triggers exactly one launch attempt, and
    // recomposition never relaunches it.
    LaunchedEffect(model.payParams) {
        model.payParams?.let { params ->
            when (startChannelPay(context, model.payChannel, params)) {
                PayLaunchResult.LAUNCHED -> Unit
                PayLaunchResult.NEED_DOUYIN_APP ->
                    context.toast("未检测到抖音客户端，请安装或升级抖音后重试")
                // The wording depends on the channel: "wechat" gets an install hint, and every
                // other channel gets a generic retry hint.
                PayLaunchResult.UNAVAILABLE -> {
                    val msg = if (model.payChannel == "wechat") {
                        "未检测到微信客户端，请安装后重试"
                    } else {
                        "无法打开支付页面，请稍后重试"
                    }
                    context.toast(msg)
                }
            }
        }
    }

    // 轮询后端入账
    val requestNo = model.requestNo
    // A new requestNo disposes the previous effect, which cancels the old poll before a new one
    // starts; a null or blank number starts nothing.
    DisposableEffect(requestNo) {
        var pollJob: Job? = null
        if (!requestNo.isNullOrBlank()) {
            pollJob = rechargeScope.launch {
                // The loop makes at most 10 queries, with a 1500 ms delay after each one that
                // neither credits nor fails, so giving up takes at least about 15 seconds.
                repeat(10) {
                    val resp = model.repo.queryRecharge(requestNo)
                    val code = resp.code
                    val message = resp.message
                    if (resp.success) {
                        // The elvis fallbacks keep the previous status and tips when the response
                        // carries no data or no value for a field.
                        model.status = resp.data?.status ?: model.status
                        model.tips = resp.data?.credit_tips ?: model.tips
                        model.submitting = false
                        // Only "credited" ends polling early; "paid", "processing" or any other
                        // status keeps querying.
                        if (model.status == "credited") {
                            model.flash = "充值成功，余额已到账"
                            return@launch
                        }
                    } else {
                        model.submitting = false
                        // Codes 409 and 40000 are shown as still pending rather than as an error;
                        // any other failure shows the server message. Both cases stop polling.
                        model.flash = if (code == 409 || code == 40000) "支付结果确认中，请稍后重试查询" else message
                        return@launch
                    }
                    delay(1500)
                }
                // Reached only after all ten attempts pass without a credited status or a failed
                // response.
                model.submitting = false
                model.flash = "支付结果确认中，请稍后重试查询"
            }
        }
        onDispose { pollJob?.cancel() }
    }

    Box(Modifier.fillMaxSize()) {
        LuyiPage(title = "余额充值", onBack = onBack) {
        when {
            // Loading takes precedence over error, and a null error text falls back to a generic
            // failure label.
            model.loading -> LoadingBox()
            model.error != null -> ErrorBox(model.error ?: "加载失败") { model.load() }
            else -> Column(
                modifier = Modifier.fillMaxWidth().padding(LuyiDimen.pageH),
                verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
            ) {
                CardX {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("当前余额 ¥" + money(model.balance), color = LuyiColor.textSecondary, style = MaterialTheme.typography.bodySmall)
                        // The filter keeps only digits and dots, so "12a.5" becomes "12.5"; text
                        // with several dots is still accepted here and then parses to null at
                        // submit.
                        LuyiField(
                            value = model.amount,
                            onValueChange = { model.amount = it.filter { ch -> ch.isDigit() || ch == '.' } },
                            label = "充值金额（元）",
                            placeholder = "请输入充值金额",
                            keyboardType = KeyboardType.Decimal,
                        )
                        Text(
                            "最低 ¥${model.minAmount}，单次上限 ¥${model.amountMax}。充值完成后金额将自动到账。",
                            color = LuyiColor.textSecondary, style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                // Once paid, the result card takes the place of the tips and the submit button, so
                // the user cannot resubmit from this view.
                if (model.paid) {
                    CardX {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // The label maps the known status strings; an empty or unknown status
                            // shows the confirming label, and the tone stays green in every case.
                            Badge(
                                text = when (model.status) {
                                    "credited" -> "已到账"
                                    "paid" -> "支付成功"
                                    "processing" -> "入账处理中"
                                    else -> "支付结果确认中"
                                },
                                tone = BadgeTone.Green,
                            )
                            // The amount shown comes from the typed input, not from the server;
                            // text that cannot be parsed shows as 0.
                            Text(
                                "充值成功 ¥" + money(model.amount.toDoubleOrNull() ?: 0.0),
                                style = MaterialTheme.typography.titleLarge,
                                color = LuyiColor.accent, fontWeight = FontWeight.SemiBold,
                            )
                            Text(
                                model.tips.ifBlank { "充值款项处理完成后会自动到账" },
                                color = LuyiColor.textSecondary, style = MaterialTheme.typography.bodySmall,
                            )
                            PrimaryButton(text = "完成", onClick = onPaid, modifier = Modifier.fillMaxWidth())
                        }
                    }
                } else {
                    if (model.tips.isNotBlank()) {
                        Text(model.tips, color = LuyiColor.textSecondary, style = MaterialTheme.typography.bodySmall)
                    }
                    PrimaryButton(
                        text = "立即充值",
                        onClick = {
                            val amt = model.amount.toDoubleOrNull()
                            when {
                                // The checks run in order and the first match wins. For example,
                                // with minAmount "10" and amount "5", the second check toasts the
                                // minimum. A minimum that cannot be parsed counts as 0, and a
                                // maximum that cannot be parsed means no upper limit.
                                amt == null || amt <= 0.0 -> context.toast("请输入充值金额")
                                amt < (model.minAmount.toDoubleOrNull() ?: 0.0) ->
                                    context.toast("单次充值金额不能低于 ${model.minAmount} 元")
                                amt > (model.amountMax.toDoubleOrNull() ?: Double.MAX_VALUE) ->
                                    context.toast("单次充值金额不能超过 ${model.amountMax} 元")
                                model.channels.isEmpty() -> context.toast("暂无可用支付方式")
                                else -> {
                                    // Clearing focus hides the keyboard before the sheet opens
                                    // over the page.
                                    focusManager.clearFocus()
                                    model.sheetOpen = true
                                }
                            }
                        },
                        loading = model.submitting,
                    )
                }
                Spacer(Modifier.height(20.dp))
            }
        }
        }

        // The sheet is drawn after LuyiPage inside the Box, so it sits on top. Confirming closes
        // the sheet before submit runs, and the amount label is empty when the parsed amount is
        // not positive.
        if (model.sheetOpen) {
            val amt = model.amount.toDoubleOrNull() ?: 0.0
            PayMethodSheet(
                methods = model.channels.map { PayMethodItem(it.channel, it.name) },
                selected = model.channel,
                amountText = if (amt > 0.0) "¥" + money(amt) else "",
                paying = model.submitting,
                onSelect = { model.channel = it },
                onDismiss = { model.sheetOpen = false },
                onConfirm = { model.sheetOpen = false; model.submit() },
            )
        }
    }
}
