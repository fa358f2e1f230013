/*
 * Shows the user's order statistics. On entering composition it asks the view model to load, then
 * shows a loading box, an error box with retry, or two statistic grids: one for orders the user
 * published and one for orders they accepted. The accepted grid appears only when model.isRunner
 * is true; otherwise a note card takes its place. Each grid reads its counts from a JsonObject
 * through pick, which tries several alternative key names per cell and falls back to a dash.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** 我的数据 — 发起/接单订单统计 */
@Composable
fun MyDataScreen(onBack: () -> Unit, model: MyDataViewModel = viewModel()) {
    // Keyed on Unit, so this runs once per entry into composition, not on each recomposition; the
    // error box's retry calls load again.
    LaunchedEffect(Unit) { model.load() }
    LuyiPage("我的数据", onBack = onBack) {
        // Branches are checked in order, so if loading and error are both set, the loading box is
        // shown.
        when {
            model.loading -> LoadingBox()
            model.error != null -> ErrorBox("加载失败：${model.error}") { model.load() }
            else -> Column(
                Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH),
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(Modifier.height(12.dp))
                SectionHead("我发起的订单")
                StatGrid(model.publish)
                Spacer(Modifier.height(12.dp))
                SectionHead("我接的订单")
                if (model.isRunner) {
                    StatGrid(model.accept)
                } else {
                    CardX {
                        Text("开通接单后，这里会显示您作为队员承接的订单统计。", fontSize = 12.sp, color = LuyiColor.textSecondary)
                    }
                }
                PageNote("数据来自平台实时统计，含进行中与已完成订单；收入金额以钱包明细为准。")
                BottomSpacer()
            }
        }
    }
}

/**
 * Two rows of three cells; weight(1f) splits each row into equal columns.
 */
@Composable
private fun StatGrid(o: JsonObject?) {
    CardX {
        Column {
            Row {
                // Key order sets priority: with {"doing": 2, "in_progress": 5} the cell shows "2".
                Cell("进行中", pick(o, "doing", "in_progress", "pending_start"), Modifier.weight(1f))
                Cell("待验收", pick(o, "wait_confirm", "confirming", "pending"), Modifier.weight(1f))
                Cell("已完成", pick(o, "finished", "done", "completed"), Modifier.weight(1f))
            }
            Spacer(Modifier.height(10.dp))
            Row {
                Cell("全部", pick(o, "total", "count", "all"), Modifier.weight(1f))
                Cell("已取消", pick(o, "canceled", "cancelled"), Modifier.weight(1f))
                Cell("纠纷中", pick(o, "dispute", "disputing"), Modifier.weight(1f))
            }
        }
    }
}

/** First non-blank primitive value among [keys], or a dash when none is present. */
private fun pick(o: JsonObject?, vararg keys: String): String {
    // A null object, such as one not yet provided, yields a dash in every cell.
    if (o == null) return "—"
    for (k in keys) {
        val v = o[k] ?: continue
        // JsonNull is itself a JsonPrimitive, so it is excluded explicitly; otherwise its content
        // "null" would be shown. Objects, arrays and blank strings are skipped too, so {"doing":
        // null, "in_progress": 3} yields "3".
        if (v is JsonPrimitive && v !is JsonNull && v.content.isNotBlank()) return v.content
    }
    return "—"
}

@Composable
private fun Cell(label: String, value: String, modifier: Modifier = Modifier) {
    // The value is drawn above its label and centred in the column it was given.
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, fontSize = 17.sp, fontWeight = FontWeight.Bold, color = LuyiColor.primary)
        Spacer(Modifier.height(3.dp))
        Text(label, fontSize = 12.sp, color = LuyiColor.textSecondary)
    }
}
