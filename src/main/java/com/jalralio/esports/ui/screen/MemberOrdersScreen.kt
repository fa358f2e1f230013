/*
 * Shows a member's plan-activation orders as a paged list. MemberOrdersScreen gets a
 * MemberOrdersViewModel, asks it to refresh once on entry, and picks a loading, error, empty or
 * list state from its fields. Each list entry is a raw JsonObject, and MemberOrderCard reads it by
 * trying several candidate keys. The footer item asks the view model for the next page when it
 * composes. The status label and color come from two helpers that prefer the server's status_text
 * and fall back to the numeric status code.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.jalralio.esports.core.net.intOf
import com.jalralio.esports.core.net.moneyOf
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.ListFooter
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiTopBar
import com.jalralio.esports.ui.common.StatusChip
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

import kotlinx.serialization.json.JsonObject

@Composable
fun MemberOrdersScreen(onBack: () -> Unit) {
    // viewModel() scopes the instance to the current owner, so it and its list survive
    // recomposition.
    val vm: MemberOrdersViewModel = viewModel()
    // Keyed on Unit, so refresh runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.refresh() }

    Column(Modifier.fillMaxSize().background(LuyiColor.bg)) {
        LuyiTopBar(title = "开通记录", onBack = onBack)

        // The order of the checks matters: loading comes before error, and error before emptiness,
        // so a load that is still running or has failed is never shown as an empty list.
        when {
            vm.loading -> LoadingBox()

            // Retry calls the same refresh as the first load.
            vm.error != null -> ErrorBox(
                message = "加载失败：" + vm.error,
                onRetry = { vm.refresh() }
            )

            vm.list.isEmpty() -> EmptyBox("还没有开通记录")

            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = LuyiDimen.pageH,
                    top = 12.dp,
                    end = LuyiDimen.pageH,
                    bottom = 16.dp
                ),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                items(vm.list) { item ->
                    MemberOrderCard(item)
                }

                // The footer is a separate last item, so it composes only once LazyColumn lays it
                // out near the visible area, and that is what starts paging.
                item {
                    ListFooter(
                        loadingMore = vm.loadingMore,
                        hasMore = vm.hasMore,
                        count = vm.list.size
                    )

                    // Reaching the footer triggers loading the next page
                    if (vm.hasMore && !vm.loadingMore) {
                        // Keyed on list size. After a page is appended the size changes, so a
                        // footer that is still visible restarts the effect and asks for another
                        // page while hasMore holds. While loadingMore is true the effect is not
                        // composed, so this block does not start a second call during a load.
                        LaunchedEffect(vm.list.size) {
                            vm.loadMore()
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun MemberOrderCard(obj: JsonObject) {
    // str is given three candidate keys, and a blank result falls back to a generic plan label.
    val planName = obj.str("plan_name", "title", "name").ifBlank { "会员套餐" }
    val amount = obj.moneyOf("amount", "price")
    // A value of zero or less hides the duration text further down.
    val days = obj.intOf("days", "duration_days")

    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = LuyiColor.white)
    ) {
        Column(Modifier.padding(LuyiDimen.cardPadding)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    planName,
                    modifier = Modifier.weight(1f),
                    color = LuyiColor.text,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                StatusChip(
                    text = memberOrderStatusText(obj),
                    color = memberOrderStatusColor(obj)
                )
            }

            Spacer(Modifier.height(8.dp))

            Row(verticalAlignment = Alignment.Bottom) {
                Text(
                    "¥$amount",
                    color = LuyiColor.danger,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black
                )

                if (days > 0) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "$days 天",
                        color = LuyiColor.textSecondary,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(bottom = 2.dp)
                    )
                }

                Spacer(Modifier.weight(1f))

                // take(16) keeps at most 16 characters, so a timestamp shaped yyyy-MM-dd HH:mm:ss
                // shows as yyyy-MM-dd HH:mm. Shorter strings are shown whole.
                Text(
                    obj.str("created_at").take(16),
                    color = LuyiColor.textFaint,
                    fontSize = 11.sp
                )
            }
        }
    }
}

/**
 * A non-blank status_text is shown exactly as sent. Otherwise 1 maps to activated, 2 or 3 to
 * failed, and any other value returned by intOf to awaiting payment.
 */
private fun memberOrderStatusText(obj: JsonObject): String {
    val text = obj.str("status_text")
    if (text.isNotBlank()) return text

    return when (obj.intOf("status")) {
        1 -> "已开通"
        2, 3 -> "开通失败"
        else -> "待支付"
    }
}

/**
 * Keyword groups are tested top to bottom (success, then failure, then pending), so text that
 * matches several groups gets the first matching group's color.
 */
private fun memberOrderStatusColor(obj: JsonObject) = when {
    obj.str("status_text").contains("成功") ||
            obj.str("status_text").contains("完成") ||
            obj.str("status_text").contains("开通") -> LuyiColor.success

    obj.str("status_text").contains("失败") ||
            obj.str("status_text").contains("取消") ||
            obj.str("status_text").contains("关闭") -> LuyiColor.danger

    obj.str("status_text").contains("待") ||
            obj.str("status_text").contains("支付") -> LuyiColor.warning

    // The numeric fallback follows the same mapping as memberOrderStatusText. It is reached only
    // when status_text matches no keyword, including when it is blank.
    obj.intOf("status") == 1 -> LuyiColor.success
    obj.intOf("status") == 2 || obj.intOf("status") == 3 -> LuyiColor.danger
    else -> LuyiColor.warning
}
