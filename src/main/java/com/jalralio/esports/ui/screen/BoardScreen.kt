/*
 * Shows an order-taking board driven by a BoardViewModel. On first composition it loads the game
 * list and the first page of orders. The sort buttons, the game chips and the refresh and retry
 * buttons each write a filter into the view model and then call refresh, so every change reloads
 * from the first page. The content area shows a loading, error, empty or list state, and the list
 * ends with a load-more footer. Any flash message set on the view model is shown once as a toast
 * and then cleared.
 */
package com.jalralio.esports.ui.screen

import android.widget.Toast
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.BoardOrder
import com.jalralio.esports.core.net.GameRef
import com.jalralio.esports.core.net.serviceTypeText
import com.jalralio.esports.ui.common.GlassChipRow
import com.jalralio.esports.ui.common.ImgBadge
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Parses a game list given either as a bare array or as an object with a "list" array. */
internal fun parseGameRefs(raw: String?): List<GameRef> {
    // Null input, blank input and the literal text "null" all return an empty list before any
    // parsing is tried.
    if (raw.isNullOrBlank() || raw == "null") return emptyList()
    return try {
        // Accepts either a top-level array or an object whose "list" field is an array; any other
        // JSON shape yields an empty list.
        val array = when (val element = ApiClient.json.parseToJsonElement(raw)) {
            is JsonArray -> element
            is JsonObject -> element["list"] as? JsonArray ?: return emptyList()
            else -> return emptyList()
        }
        // Entries that are not objects, or that lack a primitive "name", are dropped; a missing or
        // non-numeric "id" becomes 0. For example, [{"id":"7","name":"A"},{"name":"B"},3] gives
        // GameRef(7,"A") and GameRef(0,"B").
        array.mapNotNull { item ->
            val obj = item as? JsonObject ?: return@mapNotNull null
            val name = (obj["name"] as? JsonPrimitive)?.content ?: return@mapNotNull null
            val id = (obj["id"] as? JsonPrimitive)?.content?.toIntOrNull() ?: 0
            GameRef(id, name)
        }
    } catch (e: Exception) {
        emptyList()
    }
}

/**
 * Reads all of its state from vm, so the screen redraws whenever the view model's observed fields
 * change; onOrderClick receives the id of the tapped order.
 */
@Composable
fun BoardScreen(
    onOrderClick: (Int) -> Unit = {},
    vm: BoardViewModel = viewModel(),
) {
    val ctx = LocalContext.current
    // Keyed on Unit, so this runs once when the screen enters composition, not on every
    // recomposition; it loads the games before the first refresh.
    LaunchedEffect(Unit) {
        vm.loadGames()
        vm.refresh()
    }
    // Restarts each time vm.flash changes. Clearing it to null after the toast stops the same
    // message from being shown again; the restart caused by the null value does nothing.
    LaunchedEffect(vm.flash) {
        vm.flash?.let {
            Toast.makeText(ctx, it, Toast.LENGTH_SHORT).show()
            vm.flash = null
        }
    }

    Column(Modifier.fillMaxSize().background(LuyiColor.bg)) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("接单大厅", color = LuyiColor.text, fontSize = 20.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.width(10.dp))
            Text("共 ${vm.total} 单", style = MaterialTheme.typography.bodySmall, color = LuyiColor.textSecondary)
            Spacer(Modifier.weight(1f))
            // Adds one button per BoardSort entry; the selected entry is drawn bold in the primary
            // color. Tapping a button stores the sort and then reloads.
            BoardSort.entries.forEach { s ->
                TextButton(onClick = { vm.sort = s; vm.refresh() }) {
                    Text(s.label,
                        color = if (vm.sort == s) LuyiColor.primary else LuyiColor.textSecondary,
                        fontSize = 13.sp,
                        fontWeight = if (vm.sort == s) FontWeight.Bold else FontWeight.Normal,
                    )
                }
            }
            IconButton(onClick = { vm.refresh() }) { Icon(Icons.Default.Refresh, "刷新", tint = LuyiColor.textSecondary) }
        }

        // Prepends the id 0 as "全部" (all). Choosing 0 stores a null gameId, and a null gameId
        // shows chip 0 as selected, so the two forms stay in step.
        val chips = listOf(0 to "全部") + vm.games.map { it.id to it.name }
        GlassChipRow(items = chips, selected = vm.gameId ?: 0, onSelect = { id ->
            vm.gameId = if (id == 0) null else id
            vm.refresh()
        })

        Box(Modifier.fillMaxSize().padding(top = 8.dp)) {
            // Branch order matters. The spinner wins while loading, an error wins over an empty
            // result, and the list appears only when there is no error and at least one order.
            when {
                vm.loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                vm.error != null -> Column(
                    Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("加载失败：${vm.error}", color = LuyiColor.danger)
                    TextButton(onClick = { vm.refresh() }) { Text("重试") }
                }
                vm.orders.isEmpty() -> Column(
                    Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("暂无待接订单", color = LuyiColor.textSecondary)
                    Text("下拉刷新或稍后再试", style = MaterialTheme.typography.bodySmall, color = LuyiColor.textFaint)
                }
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = LuyiDimen.pageH, end = LuyiDimen.pageH, bottom = 110.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Each row is keyed by order id, so rows keep their identity across reloads;
                    // LazyColumn needs these keys to be unique.
                    items(vm.orders, key = { it.id }) { o ->
                        BoardCard(order = o, onClick = { onOrderClick(o.id) })
                    }
                    // Footer row: it shows a small spinner while more orders are loading,
                    // otherwise a load-more button while hasMore is true, otherwise an end marker.
                    item {
                        Box(Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                            when {
                                vm.loadingMore -> CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp))
                                vm.hasMore -> TextButton(onClick = { vm.loadMore() }) { Text("下拉加载更多") }
                                vm.orders.isNotEmpty() -> Text("— 没有更多了 —", style = MaterialTheme.typography.bodySmall, color = LuyiColor.textFaint)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one order as a tappable card: a game badge, the title with the price, and a line with the
 * service-type tag and details.
 */
@Composable
internal fun BoardCard(order: BoardOrder, onClick: () -> Unit) {
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = LuyiColor.white),
    ) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Falls back to the name "游戏" and an empty emoji when the order has no game.
            ImgBadge(name = order.game?.name ?: "游戏", emoji = order.game?.icon.orEmpty(), size = 38, radius = 12)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The weighted, single-line title is cut off with an ellipsis, so a long title
                    // cannot push the price off the card.
                    Text(order.title, color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Medium,
                        maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    Spacer(Modifier.width(8.dp))
                    Text("¥${order.price_amount}", color = LuyiColor.danger, fontSize = 17.sp, fontWeight = FontWeight.Black)
                }
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        serviceTypeText(order.service_type),
                        color = LuyiColor.primary, fontSize = 10.sp,
                        modifier = Modifier.background(LuyiColor.primarySoft, RoundedCornerShape(3.dp))
                            .padding(horizontal = 5.dp, vertical = 1.dp),
                    )
                    Spacer(Modifier.width(6.dp))
                    // Builds the detail line from the game name, the login method, the deadline
                    // and the deposit, drops blank parts and joins the rest with " · ". With no
                    // game, login "scan", deadline 0 and deposit 50 it reads "扫码上号 · 保证金 ¥50".
                    Text(
                        listOf(order.game?.name ?: "",
                            if (order.login_method.isNotBlank()) loginMethodText(order.login_method) else "",
                            if (order.deadline_hours > 0) "${order.deadline_hours} 小时" else "",
                            "保证金 ¥${order.deposit_required}",
                        ).filter { it.isNotBlank() }.joinToString(" · "),
                        color = LuyiColor.textSecondary, fontSize = 11.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * Maps the known login codes "scan" and "password" to labels; any other code is shown unchanged.
 */
private fun loginMethodText(method: String): String = when (method) {
    "scan" -> "扫码上号"
    "password" -> "密码上号"
    else -> method
}
