/*
 * Renders one order as a white card in a lazy list: a header row with status and order number,
 * then label–value rows. Which rows appear, and in what order, depends on whether the viewer is
 * the runner or the payer. That choice, the order data and a preformatted contact string are all
 * fixed at construction. Optional rows are dropped when their field is blank, zero or absent.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.ui.common.KvRow as InfoRow
import com.jalralio.esports.ui.common.PageNote as Tip
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * Holds no state of its own, and its fields are read-only, so showing changed data needs a new
 * instance.
 */
class OrderDetailItem(
    private val iAmRunner: Boolean,
    private val item: OrderItem,
    private val contactText: String,
) {
    /**
     * Being an operator extension on LazyItemScope, it can only be called where that receiver is
     * in scope, such as inside an items block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Card(
            modifier = Modifier
                .fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = LuyiColor.White),
        ) {
            Column(modifier = Modifier.padding(LuyiDimen.CardPadding)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        item.displayStatus,
                        color = statusColor(item.status),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Black,
                    )
                    // The weighted spacer takes all leftover width, so the order number sits at
                    // the right edge whatever the status length.
                    Spacer(Modifier.weight(1f))
                    Text(item.order_no, color = LuyiColor.TextFaint, style = MaterialTheme.typography.labelSmall)
                }
                Spacer(Modifier.height(2.dp))
                if (iAmRunner) {
                    // === 跑腿（accepter 视角）
                    if (item.remain_seconds != null && item.status in listOf(2, 3)) {
                        val r = item.remain_seconds ?: 0L
                        InfoRow(
                            "剩余时间", formatRemain(r),
                            if (r <= 0L) LuyiColor.Danger else LuyiColor.Primary,
                        )
                    }
                    // Server name gets a " · " prefix only when present: game "X" with server "S1"
                    // reads "X · S1", while no game and no server reads "-".
                    val svc = item.server?.server_name?.let { " · $it" } ?: ""
                    InfoRow("游戏区服", "${item.game?.name ?: "-"}$svc")
                    InfoRow("订单价格", "¥${item.price_amount}", LuyiColor.Danger)
                    // The fee is shown negated via "-¥"; all three amounts are displayed as
                    // received, none computed here.
                    InfoRow("平台服务费", "-¥${item.service_fee}", LuyiColor.Danger)
                    InfoRow("实际收入", "¥${item.payoff_amount}", LuyiColor.Danger)
                    // This is a text comparison, so the row is hidden only for exactly "0.00".
                    if (item.deposit_required != "0.00") {
                        InfoRow(
                            "接单押金",
                            "¥${item.deposit_required}（接单冻结 · 完成退回）",
                        )
                    }
                    if (item.deadline_hours > 0) {
                        InfoRow(
                            "完成期限",
                            "${item.deadline_hours} 小时（确认开局后起算）",
                        )
                    }
                    // The runner always sees this row, with "-" when blank; the payer branch omits
                    // it instead.
                    InfoRow("上号信息", item.game_account.ifBlank { "-" })
                    // 有上号方式才显示
                    if (item.login_method.isNotBlank()) {
                        InfoRow("上号方式", item.login_method_text.ifBlank { "-" })
                    }
                    if (contactText.isNotBlank()) {
                        InfoRow("发单人联系方式", contactText)
                    }
                    InfoRow("要求", item.requirement.ifBlank { "-" })
                    // The group-chat hint appears only when a contact row was shown above.
                    if (contactText.isNotBlank()) {
                        Tip("如联系方式联系不上发单人，请通过「订单群聊」联系。")
                    }
                } else {
                    // === payer 视角
                    val svc = item.server?.server_name?.let { " · $it" } ?: ""
                    InfoRow("游戏区服", "${item.game?.name ?: "-"}$svc")
                    InfoRow("订单金额", "¥${item.price_amount}", LuyiColor.Danger)
                    if (item.deadline_hours > 0) {
                        InfoRow(
                            "完成期限",
                            "${item.deadline_hours} 小时（确认开局后起算）",
                        )
                    }
                    if (item.remain_seconds != null && item.status in listOf(2, 3)) {
                        val r = item.remain_seconds ?: 0L
                        InfoRow(
                            "剩余时间", formatRemain(r),
                            if (r <= 0L) LuyiColor.Danger else LuyiColor.Primary,
                        )
                    }
                    InfoRow("要求", item.requirement.ifBlank { "-" })
                    if (item.game_account.isNotBlank()) {
                        InfoRow("上号信息", item.game_account)
                    }
                    if (item.login_method.isNotBlank()) {
                        InfoRow("上号方式", item.login_method_text.ifBlank { "-" })
                    }
                    if (contactText.isNotBlank()) {
                        InfoRow("联系方式", contactText)
                    }
                }
            }
        }
    }
}
