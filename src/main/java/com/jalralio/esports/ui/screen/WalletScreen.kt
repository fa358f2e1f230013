/*
 * Renders a wallet page driven by a WalletViewModel: a gradient balance card, recharge and
 * withdraw buttons, shortcuts to withdraw records and the bill, then a paged list of account
 * flows. WalletScreen calls model.load() once on entry and calls model.loadMore() whenever the
 * list scrolls near its end. The list section switches on the model's loading, error and empty
 * state. Each flow is a raw JsonObject read through the str/num helpers, and flowIsIncome decides
 * the sign and colour of its amount.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.jalralio.esports.core.net.money
import com.jalralio.esports.core.net.num
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.GhostButton
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

import kotlinx.serialization.json.JsonObject

// 收入类 type 关键字。
private val INCOME_TYPES = listOf(
    "income", "recharge", "refund", "order_income", "commission", "unfreeze", "deposit_refund"
)

// 先按 direction 判断，无法判断时按 type 归类。
private fun flowIsIncome(f: JsonObject): Boolean {
    // Direction wins over type: for example, direction "2" with type "refund" counts as expense.
    // Only a direction outside the listed values falls back to matching type against INCOME_TYPES.
    val dir = f.str("direction")
    return when (dir) {
        "in", "1" -> true
        "out", "-1", "2" -> false
        else -> f.str("type") in INCOME_TYPES
    }
}

/** 我的钱包：
 *  渐变余额卡 + 充值/提现 + 提现记录/收支明细 + 分页流水。 */
@Composable
fun WalletScreen(
    onBack: () -> Unit,
    onRecharge: () -> Unit,
    onWithdraw: () -> Unit,
    onWithdrawRecords: () -> Unit,
    onBill: () -> Unit,
    model: WalletViewModel = viewModel(),
) {
    // Keyed on Unit, so load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    LuyiPage("我的钱包", onBack = onBack, scrollable = false) {
        val listState = rememberLazyListState()
        // derivedStateOf makes nearEnd change only when the boolean flips, not on every scroll
        // frame. For example, with 10 items and last visible index 8, 8 >= 10 - 2 is true. The
        // count includes the four header items and the footer item. An empty layout gives false.
        val nearEnd by remember {
            derivedStateOf {
                val total = listState.layoutInfo.totalItemsCount
                val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
                total > 0 && last >= total - 2
            }
        }
        // The effect restarts only when nearEnd flips, so loadMore fires once on each transition
        // to true. After new rows arrive, total grows, nearEnd drops back to false and can trigger
        // again at the new end.
        LaunchedEffect(nearEnd) {
            if (nearEnd) model.loadMore()
        }
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = LuyiDimen.pageH, end = LuyiDimen.pageH, top = 12.dp, bottom = 16.dp
            ),
            verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
        ) {
            // The balance, action, shortcut and heading items are always present, whatever state
            // the flow list is in.
            item { BalanceCard(model) }
            item { ActionRow(onRecharge, onWithdraw) }
            item { QuickRow(onWithdrawRecords, onBill) }
            item {
                // The heading is also a tap target that opens the bill, the same as the 收支明细
                // shortcut.
                Text(
                    "账户流水",
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier
                        .clickable(onClick = onBill)
                        .padding(start = 2.dp, end = 2.dp, top = 4.dp)
                )
            }
            // The order matters: loading beats error, and error beats empty. Flows and the footer
            // render only when none of the three apply.
            if (model.loading) {
                item { LoadingBox() }
            } else if (model.error != null) {
                // WalletErrorItem(model) yields a value that is then invoked with this item's
                // LazyItemScope.
                item { WalletErrorItem(model)(this) }
            } else if (model.flows.isEmpty()) {
                item { EmptyBox("暂无流水") }
            } else {
                items(model.flows) { f ->
                    FlowRow(f)
                }
                // Footer item: loadingMore is checked first, so the spinner shows even when
                // hasMore is false. The end text shows only when idle with no more pages.
                // Otherwise the box is empty but still takes its padding.
                item {
                    Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                        when {
                            model.loadingMore -> CircularProgressIndicator(modifier = Modifier.size(18.dp))
                            !model.hasMore -> Text(
                                "— 已经到底了 —",
                                color = LuyiColor.textFaint,
                                style = MaterialTheme.typography.labelSmall
                            )
                            else -> Unit
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun BalanceCard(m: WalletViewModel) {
    // wallet can be null before load finishes. Every amount then falls back to "0.00", and the
    // badge shows 普通用户 unless is_member is exactly true.
    val w = m.wallet
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(LuyiDimen.radiusXl))
            .background(Brush.linearGradient(listOf(LuyiColor.primary, LuyiColor.primaryDeep)))
            .padding(LuyiDimen.cardPadding)
    ) {
        Column(Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("可用余额（元）", color = LuyiColor.white.copy(alpha = 0.9f), fontSize = 13.sp)
                // The weighted Spacer pushes the membership badge to the right edge of the row.
                Spacer(Modifier.weight(1f))
                Text(
                    if (w?.is_member == true) "会员" else "普通用户",
                    modifier = Modifier
                        .background(LuyiColor.white.copy(alpha = 0.24f), RoundedCornerShape(10.dp))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                    color = LuyiColor.white,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.height(8.dp))
            Text(
                "¥" + (w?.balance ?: "0.00"),
                color = LuyiColor.white,
                fontSize = 34.sp,
                fontWeight = FontWeight.Black
            )
            Spacer(Modifier.height(14.dp))
            // Three equal weights give each stat a third of the card width.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                BalanceStat("冻结", "¥" + (w?.frozen_balance ?: "0.00"), Modifier.weight(1f))
                BalanceStat("累计收入", "¥" + (w?.total_income ?: "0.00"), Modifier.weight(1f))
                BalanceStat("最低提现", "¥" + (w?.min_withdraw_amount ?: "0.00"), Modifier.weight(1f))
            }
        }
    }
}

/**
 * Stacks a bold value above a faded label, centred horizontally in its weighted slot.
 */
@Composable
private fun BalanceStat(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = LuyiColor.white, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(3.dp))
        Text(label, color = LuyiColor.white.copy(alpha = 0.85f), fontSize = 11.sp)
    }
}

@Composable
internal fun ActionRow(onRecharge: () -> Unit, onWithdraw: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // Equal weights split the row into two halves, with recharge styled as primary and
        // withdraw as ghost.
        PrimaryButton("充值", onClick = onRecharge, modifier = Modifier.weight(1f))
        GhostButton("提现", onClick = onWithdraw, modifier = Modifier.weight(1f))
    }
}

@Composable
internal fun QuickRow(onWithdrawRecords: () -> Unit, onBill: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        QuickEntry(
            "提现记录",
            onWithdrawRecords,
            modifier = Modifier.weight(1f)
        )
        QuickEntry(
            "收支明细",
            onBill,
            modifier = Modifier.weight(1f)
        )
    }
}

@Composable
private fun QuickEntry(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    CardX(modifier = modifier, radius = 12, onClick = onClick) {
        // The full-width Box with centre alignment keeps the label centred across the weighted
        // card width.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Text(label, color = LuyiColor.text2, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
internal fun FlowRow(f: JsonObject) {
    val income = flowIsIncome(f)
    // The sign shown is taken from flowIsIncome, not from the numeric amount, so amount is only
    // formatted here.
    val amount = money(f.num("amount"))
    CardX {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // A blank result from these keys falls back to 账户往来, so the row never shows an
                // empty title.
                Text(
                    f.str("type_text", "type").ifBlank { "账户往来" },
                    color = LuyiColor.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                val remark = f.str("remark", "title")
                // Both the spacer and the remark text are skipped when the remark is blank, so no
                // gap is left.
                if (remark.isNotBlank()) {
                    Spacer(Modifier.height(3.dp))
                    Text(
                        remark,
                        color = LuyiColor.textSecondary,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Spacer(Modifier.height(3.dp))
                // take(16) keeps only the first 16 characters, which trims a "yyyy-MM-dd HH:mm:ss"
                // string to the minute. Shorter strings are left as they are.
                Text(
                    f.str("created_at").take(16),
                    color = LuyiColor.textFaint,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            Spacer(Modifier.width(10.dp))
            // Income shows "+" in the danger colour, and expense shows "-" in the normal text
            // colour.
            Text(
                (if (income) "+" else "-") + "¥" + amount,
                color = if (income) LuyiColor.danger else LuyiColor.text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
