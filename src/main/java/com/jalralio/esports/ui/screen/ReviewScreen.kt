/*
 * Shows one order's review screen, driven entirely by ReviewViewModel state: the screen asks the
 * model to load the order, then picks one of four states from its loading, error and existing
 * fields. Only ReviewForm keeps its own state (score, tags, text) and hands all three to the
 * model's submit together with orderId and onDone. StarRow is shared: ExistingCard passes no
 * callback for a read-only row, and the form passes a setter.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.Chip
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.LuyiTopBar
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * 订单评价页。
 * 进入先拉取，已评→只读展示；否则 5 星 + 标签 + 文字提交。页面已处理键盘不遮挡。
 */
private val REVIEW_TAGS = listOf("技术好", "有耐心", "速度快", "态度好", "价格实惠")

/**
 * Each state this screen shows is read from the model, so ReviewScreen itself holds no state.
 */
@Composable
fun ReviewScreen(
    orderId: Int,
    onBack: () -> Unit,
    onDone: () -> Unit,
    model: ReviewViewModel = viewModel(),
) {
    val ctx = LocalContext.current
    // Keyed on orderId, so the load runs once per order and again only if the id changes, not on
    // every recomposition.
    LaunchedEffect(orderId) { model.load(orderId) }
    // Keyed on flash, so each new message shows one toast. Clearing it changes the key and
    // restarts the effect, but let skips the null, so nothing repeats.
    LaunchedEffect(model.flash) { model.flash?.let { toast(ctx, it); model.flash = null } }

    // imePadding sits on the outer column and the scroll on the inner one, so the scroll area
    // shrinks above the keyboard and the text field can still be scrolled into view.
    Column(Modifier.fillMaxSize().background(LuyiColor.bg).imePadding()) {
        LuyiTopBar("订单评价", onBack = onBack)
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = LuyiDimen.pageH)
                .padding(top = 12.dp, bottom = 28.dp),
        ) {
            // Branch order matters: loading wins over a stale error or review, and the form
            // appears only when the model is idle with no error and no existing review.
            when {
                model.loading -> LoadingBox()
                // Retry reuses the same load call as the first entry.
                model.error != null -> ErrorBox(model.error!!) { model.load(orderId) }
                model.existing != null -> ExistingCard(model.existing!!)
                else -> ReviewForm(
                    submitting = model.submitting,
                    onSubmit = { s, t, c -> model.submit(orderId, s, t, c, onDone) },
                )
            }
        }
    }
}

/**
 * Shows a saved review read-only, with the score shown as stars.
 */
@Composable
private fun ExistingCard(e: ReviewInfo) {
    CardX {
        Column(Modifier.fillMaxWidth()) {
            Text("我的评价", color = LuyiColor.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            StarRow(e.score, size = 24, onChange = null)
            Spacer(Modifier.height(10.dp))
            Text(
                e.content.ifBlank { "该评价未填写文字内容" },
                color = LuyiColor.text2, fontSize = 14.sp,
            )
            Spacer(Modifier.height(8.dp))
            Text(e.createdAt, color = LuyiColor.textFaint, fontSize = 12.sp)
        }
    }
}

/**
 * Form state lives here, not in the model, so it is lost if this composable leaves the
 * composition, for example while the model reloads.
 */
@Composable
private fun ReviewForm(submitting: Boolean, onSubmit: (Int, List<String>, String) -> Unit) {
    // 0 means no star chosen yet. The range 1 to 5 is set only by StarRow taps.
    var score by remember { mutableIntStateOf(0) }
    var tags by remember { mutableStateOf(listOf<String>()) }
    var content by remember { mutableStateOf("") }

    Column(Modifier.fillMaxWidth()) {
        // 星级（仪式核心）
        CardX {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("整体评分", color = LuyiColor.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))
                StarRow(score, size = 34, onChange = { score = it })
                Spacer(Modifier.height(8.dp))
                // Any score outside 1 to 5, including the starting 0, falls to the prompt text.
                Text(
                    when (score) {
                        1 -> "非常不满意"
                        2 -> "不太满意"
                        3 -> "一般"
                        4 -> "满意"
                        5 -> "非常满意"
                        else -> "请点击星星评分"
                    },
                    color = LuyiColor.textSecondary, fontSize = 13.sp,
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        SectionHead("评价标签")
        CardX {
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                REVIEW_TAGS.forEach { t ->
                    Chip(t, selected = t in tags) { tags = if (t in tags) tags - t else tags + t }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        SectionHead("文字评价")
        CardX {
            Column(Modifier.fillMaxWidth()) {
                LuyiField(
                    content, { content = it.take(200) }, "说说本次合作的感受（选填，200 字以内）",
                    singleLine = false, minLines = 5,
                )
                Spacer(Modifier.height(6.dp))
                Text("${content.length}/200", color = LuyiColor.textFaint, fontSize = 12.sp, textAlign = TextAlign.End,
                    modifier = Modifier.fillMaxWidth())
            }
        }
        Spacer(Modifier.height(20.dp))
        // Sends the current values as they are; a score of 0 is passed through unchanged to the
        // model's submit.
        PrimaryButton("提交评价", loading = submitting) { onSubmit(score, tags, content) }
    }
}

/**
 * rating picks how many stars are gold, and a null onChange makes the row display-only.
 */
@Composable
private fun StarRow(rating: Int, size: Int, onChange: ((Int) -> Unit)?) {
    Row {
        // Star i is gold when i ≤ rating. With rating 3, stars 1 to 3 are gold and 4 to 5 are
        // faint, and tapping star 4 reports 4.
        for (i in 1..5) {
            Icon(
                Icons.Filled.Star, null,
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .size(size.dp)
                    .clickable(enabled = onChange != null) { onChange?.invoke(i) },
                tint = if (i <= rating) LuyiColor.acceptGold else LuyiColor.textFaint,
            )
        }
    }
}
