/*
 * Renders a deposit wallet page from the state of DepositViewModel: a balance card, a whole-yuan
 * payment input, a refund button, this month's deposit spending and a list of deposit flows. The
 * screen only reads view-model fields and calls its load, pay and refund methods, and
 * DepositFlowRow draws each flow entry. Loading starts when the screen first enters composition,
 * and one-shot messages placed in vm.flash are shown as a toast and then cleared. The two text
 * helpers turn raw JSON fields into display strings and fall back to placeholder text when fields
 * are blank.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.obj
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** 保证金余额（接口返回字段名不统一，逐层兜底取值） */
fun depositText(el: JsonElement): String {
    val d = obj(el, "deposit")
    // The nested "deposit" object is checked first and returns early. Top-level fields are read
    // only when the nested lookup gives a blank string.
    str(d, "deposit_balance", "available", "deposit_amount").takeIf { it.isNotBlank() }?.let { return it }
    // If both lookups come back blank, the balance shows as a dash rather than an empty string.
    return str(el, "deposit_amount", "deposit_balance").ifBlank { "—" }
}

/** 流水类型无服务端文案时，本地映射兜底（纯显示用，不参与校验） */
private fun depositTypeText(t: String) = when (t) {
    "recharge" -> "缴纳保证金"
    "refund" -> "退回余额"
    "freeze" -> "接单冻结"
    "release" -> "解冻退回"
    "penalty" -> "罚单扣款"
    else -> t.ifBlank { "保证金流水" }
}

/** 保证金钱包：余额 / 缴纳 / 接单支出 / 退回 */
@Composable
fun DepositScreen(onBack: () -> Unit, vm: DepositViewModel = viewModel()) {
    val ctx = LocalContext.current
    var pay by remember { mutableStateOf("") }
    // With a Unit key, this runs once each time the screen enters composition, not on every
    // recomposition, so coming back to the screen loads the data again.
    LaunchedEffect(Unit) { vm.load() }
    // The effect is keyed on the message itself. Resetting flash to null after the toast lets the
    // same text fire again later, because the key goes from null back to that text.
    LaunchedEffect(vm.flash) { vm.flash?.let { toast(ctx, it); vm.flash = null } }

    LuyiPage("保证金钱包", onBack) {
        // The branches are checked in order, so loading hides any error. The error box appears
        // only once loading is false, and its retry calls the same load as the first entry.
        when {
            vm.loading -> LoadingBox()
            vm.error != null -> ErrorBox("加载失败：${vm.error}", { vm.load() })
            else -> Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
                // 余额卡
                Box(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(LuyiDimen.radiusLg))
                        .background(Brush.linearGradient(listOf(LuyiColor.primaryLight, LuyiColor.primary)))
                        .padding(20.dp)
                ) {
                    Column {
                        Text("保证金余额", color = LuyiColor.White.copy(0.9f), fontSize = 13.sp)
                        Spacer(Modifier.height(6.dp))
                        Text(
                            "¥${vm.depositText}", color = LuyiColor.White, fontSize = 30.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))

                // 缴纳保证金
                CardX {
                    Column {
                        Text("缴纳保证金", color = LuyiColor.Text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Only digits are kept, so the amount is whole yuan with no decimal
                            // point or sign. An empty string can still reach pay.
                            OutlinedTextField(
                                value = pay, onValueChange = { pay = it.filter { c -> c.isDigit() } },
                                placeholder = { Text("缴纳金额（元）", fontSize = 13.sp) },
                                singleLine = true, shape = RoundedCornerShape(LuyiDimen.radiusMd),
                                modifier = Modifier.weight(1f)
                            )
                            Spacer(Modifier.width(8.dp))
                            // The field is cleared only by the callback passed to pay, so the
                            // view model decides when the input resets.
                            PrimaryButton("确认缴纳", onClick = { vm.pay(pay) { pay = "" } })
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))

                // 申请退回
                CardX {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The refund call takes no argument and changes no local state. Any result
                        // reaches the user only through the view model's fields, such as flash.
                        MiniTextButton("申请退回", { vm.refund() })
                        Spacer(Modifier.width(4.dp))
                        Text("（缴纳来源踢出/自动取消、无执行单后可退回）", color = LuyiColor.TextFaint, fontSize = 11.sp)
                    }
                }
                Spacer(Modifier.height(12.dp))

                // 本月接单支出
                CardX {
                    Text("本月接单保证金支出", color = LuyiColor.TextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text("¥${vm.monthlySpent}", color = LuyiColor.Gold, fontSize = 22.sp, fontWeight = FontWeight.Black)
                }
                Spacer(Modifier.height(12.dp))

                // 保证金流水
                CardX {
                    Column {
                        Text("保证金流水", color = LuyiColor.Text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        // An empty list shows a placeholder. Otherwise each JsonObject becomes one
                        // row, in list order, with no key, so rows are matched by position when
                        // the list changes.
                        if (vm.flows.isEmpty()) EmptyBox("暂无保证金流水")
                        else vm.flows.forEach { DepositFlowRow(it) }
                    }
                }
                PageNote("保证金用于保障发单人权益，订单正常完成后可申请退回。")
                BottomSpacer()
            }
        }
    }
}

/** 保证金流水行 */
@Composable
fun DepositFlowRow(o: JsonObject) {
    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.Top) {
        Column(Modifier.weight(1f)) {
            // 优先服务端文案，否则按 type 本地映射
            val text = str(o, "type_text").ifBlank { depositTypeText(str(o, "type")) }
            Text(text, color = LuyiColor.Text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // The remark and created_at lines, each with its spacer, are left out entirely when
            // the field is blank, so there is no empty gap.
            str(o, "remark").takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(3.dp))
                Text(it, color = LuyiColor.TextSecondary, fontSize = 12.sp)
            }
            str(o, "created_at").ifBlank { null }?.let {
                Spacer(Modifier.height(3.dp))
                Text(it, color = LuyiColor.TextFaint, fontSize = 11.sp)
            }
        }
        Spacer(Modifier.width(10.dp))
        // direction 字面匹配（in/income/add/credit/+/1）为收入，缺省时按 type 判断；收入标绿加 "+"，其余为支出
        val dir = str(o, "direction").lowercase()
        // A non-blank direction replaces the type check completely. For example, direction "OUT"
        // with type "recharge" lowercases to "out", which is not in the list, so the row counts as
        // an expense. Matching is exact, so "incoming" or "2" also count as expenses.
        val inFlow = if (dir.isNotBlank()) dir in listOf("in", "income", "add", "credit", "+", "1")
        else str(o, "type") in listOf("recharge", "release")
        // The amount string is shown exactly as received, with only a sign and ¥ added in front.
        // For example, an entry with direction and amount both blank and type "refund" shows
        // "-¥0.00" in the danger colour.
        Text(
            (if (inFlow) "+" else "-") + "¥" + str(o, "amount").ifBlank { "0.00" },
            color = if (inFlow) LuyiColor.Success else LuyiColor.Danger,
            fontSize = 15.sp, fontWeight = FontWeight.Black
        )
    }
}
