/*
 * Shows a paged list of account bill entries, with an all/income/expense filter and a copy button
 * for order numbers; each entry is a raw JsonObject held by BillViewModel. BillScreen loads the
 * data once and asks the model for the next page when the list scrolls near its end. The filter
 * chips call switchTab. Each entry is drawn by BillCard, which uses billIsIncome and BILL_BIZ_TEXT
 * to build the card title and the signed amount. The screen shows the loading state first, then
 * the error, then the empty state, then the list, so a loading flag hides any items already
 * loaded.
 */
package com.jalralio.esports.ui.screen

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.money
import com.jalralio.esports.core.net.num
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.serialization.json.JsonObject

/* 按 type 兜底时视为收入的流水类型。 */
private val BILL_INCOME_TYPES = listOf(
    "income", "recharge", "refund", "order_income", "commission",
    "unfreeze", "deposit_refund",
)

/** 是否收入：优先用后端 direction；缺字段或无法识别时按 type 兜底。 */
private fun billIsIncome(el: JsonObject): Boolean {
    // The direction field wins whenever it is one of the listed values. For example, direction "2"
    // with type "refund" counts as expense. Any other direction, including a blank one, falls
    // through to the type check.
    when (str(el, "direction")) {
        "in", "1" -> return true
        "out", "-1", "2" -> return false
    }
    // The fallback only returns true for the listed types, so an unknown or missing type counts as
    // expense.
    return BILL_INCOME_TYPES.contains(str(el, "type"))
}

/** type -> 标题中的业务文字。类型未知则回退 type_text。 */
private val BILL_BIZ_TEXT = mapOf(
    "recharge" to "充值到账",
    "withdraw" to "提现",
    "refund" to "订单退款",
    "order_pay" to "订单支付",
    "order_income" to "获得服务费",
    "commission" to "获得佣金",
    "deposit" to "保证金冻结",
    "deposit_pay" to "缴纳保证金",
    "deposit_refund" to "保证金退回",
    "frozen" to "保证金冻结",
    "unfreeze" to "保证金解冻",
    "adjust" to "平台调整",
    "income" to "账户往来",
    "expense" to "账户往来",
)

/** 收支明细：Tab 切换 + 分页追加 + 订单号复制。 */
@Composable
fun BillScreen(onBack: () -> Unit, model: BillViewModel = viewModel()) {
    val context = LocalContext.current
    // Keying on Unit runs the first load once while the screen stays in composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    LuyiPage("收支明细", onBack, null, false) {
        val listState = rememberLazyListState()
        // derivedStateOf turns every scroll frame into a single boolean, so the effect below only
        // re-runs when that boolean flips.
        val nearEnd by remember {
            derivedStateOf {
                val info = listState.layoutInfo
                val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: -1
                // totalItemsCount includes the footer row. With 10 bills there are 11 items, so
                // this becomes true once index 9, the last bill, is visible. It is false while the
                // list is empty.
                info.totalItemsCount > 0 && lastVisible >= info.totalItemsCount - 2
            }
        }
        // 滚动到接近末尾时加载下一页
        LaunchedEffect(nearEnd) { if (nearEnd) model.loadMore() }
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = LuyiDimen.pageH, vertical = 10.dp),
            ) {
                // The numbers 0, 1 and 2 are the values compared against model.tab and passed to
                // switchTab.
                listOf(0 to "全部", 1 to "收入", 2 to "支出").forEach { (value, text) ->
                    FilterChip(
                        selected = model.tab == value,
                        onClick = { model.switchTab(value) },
                        label = { Text(text) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            when {
                // Loading is checked before error, and error before empty, so only one of the four
                // states is drawn.
                model.loading -> LoadingBox()
                // The elvis operator gives non-null text for the smart-cast-free property read.
                // The retry action reloads through load.
                model.error != null -> ErrorBox(model.error ?: "加载失败") { model.load() }
                model.list.isEmpty() -> EmptyBox("暂无流水记录")
                else -> LazyColumn(
                    state = listState,
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(start = LuyiDimen.pageH, end = LuyiDimen.pageH, bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
                ) {
                    // Each bill row hands BillCard a callback that copies with this screen's
                    // Context.
                    items(model.list) { bill ->
                        BillCard(bill) { no -> onCopyOrderNo(context, no) }
                    }
                    // The footer is counted in the near-end check above, and its text follows
                    // model.hasMore.
                    item {
                        Text(
                            if (model.hasMore) "加载中…" else "没有更多了",
                            color = LuyiColor.textFaint,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
        }
    }
}

/** 复制订单号到剪贴板 +“已复制”提示。 */
private fun onCopyOrderNo(context: Context, no: String) {
    // The safe cast makes a missing or different service return quietly, with no toast shown.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)
        as? ClipboardManager ?: return
    // The label is only shown by the system; the copied text is the raw order number.
    clipboard.setPrimaryClip(ClipData.newPlainText("订单号", no))
    toast(context, "订单号已复制")
}

@Composable
private fun BillCard(bill: JsonObject, onCopy: (String) -> Unit) {
    // Direction and amount sign both come from billIsIncome, not from the sign of the amount
    // field.
    val income = billIsIncome(bill)
    val dir = if (income) "收入" else "支出"
    val bizType = str(bill, "type")
    // The title text is chosen in order: the mapped text for a known type, then str over type_text
    // and type, then the default text when that result is blank.
    val biz = BILL_BIZ_TEXT[bizType] ?: str(bill, "type_text", "type").ifBlank { "账户往来" }
    // The amount is read as a number and formatted by money. The sign and currency symbol are
    // added separately below.
    val amount = money(num(bill, "amount"))
    val orderNo = str(bill, "order_no")
    val remark = str(bill, "remark", "title")
    CardX {
        Row(verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "$dir-$biz",
                    color = LuyiColor.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The order number row and its copy button only appear for a non-blank order_no.
                if (orderNo.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "订单号 $orderNo",
                            color = LuyiColor.textFaint,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        MiniTextButton("复制") { onCopy(orderNo) }
                    }
                }
                // The remark reads remark and then title through str, and the line is hidden when
                // the result is blank.
                if (remark.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(remark, color = LuyiColor.textSecondary, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.height(4.dp))
                // take(16) cuts a "yyyy-MM-dd HH:mm:ss" style timestamp down to the minute.
                // Shorter strings are kept whole.
                Text(
                    str(bill, "created_at").take(16),
                    color = LuyiColor.textFaint,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Spacer(Modifier.width(10.dp))
            // Income gets a "+" prefix and the danger color, while expense gets "-" and the normal
            // text color.
            Text(
                (if (income) "+" else "-") + "¥" + amount,
                color = if (income) LuyiColor.danger else LuyiColor.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
