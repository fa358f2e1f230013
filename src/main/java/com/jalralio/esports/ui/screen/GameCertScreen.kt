/*
 * Shows a user's existing game certifications and a form for adding or editing one: pick a game,
 * enter a rank score and an in-game nickname or UID, attach two screenshots, then save. All state
 * lives in GameCertViewModel (loading, error, certs, games, the form fields, images, saving and a
 * one-shot flash message). The composables read that state, and the form writes its edits straight
 * back into it. Data loads once when the screen is entered, and save is handed a callback that
 * calls load again. CertCard renders one certification from raw JSON, passing several candidate
 * key names for most fields.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.Chip
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.ImagePickerGrid
import com.jalralio.esports.ui.common.ImageThumbRow
import com.jalralio.esports.ui.common.KvRow
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.StatusChip
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * 游戏认证：列出已认证游戏 + 可选游戏 chip 选择 + 段位分 + 2 张赛绩截图 → 保存。
 */
@Composable
fun GameCertScreen(onBack: () -> Unit, model: GameCertViewModel = viewModel()) {
    val context = LocalContext.current

    // Keyed on Unit, so load runs once when the screen enters composition, not again on each
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    // Keyed on flash, so each new non-null message is shown as a toast and then cleared to null;
    // the restart caused by clearing finds null and does nothing, so a message never shows twice.
    LaunchedEffect(model.flash) { model.flash?.let { context.toast(it); model.flash = null } }

    LuyiPage(title = "游戏认证", onBack = onBack) {
        // Loading is checked before error, so while a load is running the spinner replaces the
        // error box even if an old error is still set.
        when {
            model.loading -> LoadingBox()
            // The retry action on the error box simply calls load again.
            model.error != null -> ErrorBox("加载失败：${model.error}") { model.load() }
            else -> Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {

                // ── 已认证游戏 ──
                SectionHead("已认证游戏")
                // An empty list shows a single hint card instead of nothing, pointing the user to
                // the form below.
                if (model.certs.isEmpty()) {
                    CardX { EmptyBox(hint = "还没有游戏认证，请在下方添加。") }
                } else {
                    // The spacer is added only when i > 0, so gaps sit between cards and none
                    // appears above the first one.
                    model.certs.forEachIndexed { i, g ->
                        if (i > 0) Spacer(Modifier.height(10.dp))
                        CertCard(g)
                    }
                }

                Spacer(Modifier.height(12.dp))

                // ── 新增 / 编辑认证 ──
                SectionHead("新增 / 编辑认证")
                CardX {
                    Column {
                        Text("选择游戏", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(6.dp))
                        if (model.games.isEmpty()) {
                            Text(
                                "暂无可用游戏",
                                color = LuyiColor.textFaint, fontSize = 13.sp,
                            )
                        } else {
                            // The chip row scrolls horizontally so any number of games fits on one
                            // line without wrapping.
                            Row(
                                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // A chip is selected when its id equals selectedGameId; the save
                                // check below treats 0 as nothing chosen.
                                model.games.forEach { g ->
                                    Chip(
                                        text = g.name,
                                        selected = model.selectedGameId == g.id,
                                        onClick = { model.select(g.id) },
                                    )
                                }
                            }
                        }

                        Spacer(Modifier.height(12.dp))
                        Text("段位分", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(6.dp))
                        // The score stays a string; the Number keyboard is only an input hint, and
                        // the save check tests only for blank.
                        LuyiField(
                            value = model.score,
                            onValueChange = { model.score = it },
                            label = "请输入段位分",
                            keyboardType = KeyboardType.Number,
                        )

                        Spacer(Modifier.height(12.dp))
                        Text("游戏内昵称 / UID", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(6.dp))
                        LuyiField(
                            value = model.rankText,
                            onValueChange = { model.rankText = it },
                            label = "如：星河小将 or 123456789",
                        )

                        Spacer(Modifier.height(12.dp))
                        Text(
                            "当前赛季战绩截图（2 张）",
                            color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.height(6.dp))
                        // Passes the current images, the limit 2 and the saving flag; every pick
                        // or removal replaces model.images through onChange.
                        ImagePickerGrid(
                            model.images,
                            2,
                            model.saving,
                            onChange = { model.images = it },
                        )

                        Spacer(Modifier.height(14.dp))
                        PrimaryButton(
                            text = "保存认证",
                            loading = model.saving,
                            onClick = {
                                when {
                                    // The checks run in order (game, nickname or UID, score, image
                                    // count), and only the first failure is toasted. For example,
                                    // with no game chosen and a blank score, only the
                                    // choose-a-game message appears. Save is reached only when all
                                    // four pass.
                                    model.selectedGameId == 0 -> context.toast("请选择游戏")
                                    model.rankText.isBlank() -> context.toast("请填写游戏内昵称 / UID")
                                    model.score.isBlank() -> context.toast("请填写段位分")
                                    // Only fewer than two images is rejected here; a list larger
                                    // than two would pass this check.
                                    model.images.size < 2 -> context.toast("请上传 2 张当前赛季战绩截图")
                                    else -> model.save(context) { model.load() }
                                }
                            },
                        )
                    }
                }

                PageNote("每款游戏可提交一条认证；提交后由平台审核。")
                BottomSpacer()
            }
        }
    }
}

/** 单条已认证游戏卡（尽力从 JSON 派生：game_name / certified / status / score / rank / images）。 */
@Composable
private fun CertCard(cert: JsonObject) {
    // When game_name is blank, the card falls back to the numeric id; for example, game_id 7 gives
    // "游戏 #7".
    val name = cert.str("game_name").ifBlank { "游戏 #${cert.int("game_id")}" }
    // Several key names are passed, so the card can read certifications stored under any of these
    // field names.
    val rank = cert.str("game_uid", "rank", "rank_text")
    val score = cert.str("rank_score", "score")
    val certified = cert.bool("certified")
    // A blank status text falls back to a label derived from certified: true gives 已认证 and false
    // gives 待审核. The chip colour always follows certified, whatever text is shown.
    val status = cert.str("status_text", "status").ifBlank { if (certified) "已认证" else "待审核" }
    // The screenshot list is turned into URL strings; non-primitive or blank entries are dropped
    // by jsonStrings below.
    val shots = cert.list("shots", "images").jsonStrings()

    CardX {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    name, color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                StatusChip(
                    text = status,
                    color = if (certified) LuyiColor.success else LuyiColor.warning,
                )
            }
            // Key-value rows and the thumbnail strip are added only when their values are present,
            // so sparse records give shorter cards.
            if (rank.isNotBlank()) KvRow("游戏ID", rank)
            if (score.isNotBlank()) KvRow("段位分", score)
            if (shots.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                ImageThumbRow(shots)
            }
        }
    }
}

/** List<JsonElement> → 非空白的字符串列表。 */
private fun List<JsonElement>.jsonStrings(): List<String> =
    mapNotNull { (it as? JsonPrimitive)?.content }.filter { it.isNotBlank() }
