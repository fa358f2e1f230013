/*
 * Renders a read-only charity statistics page from a WelfareViewModel. The screen starts one load,
 * then reads loading, totals, counts and project fields straight from the model on each
 * recomposition. While loading is true a LoadingBox replaces the summary block. The compliance
 * card, the site card and the footer note are laid out in every state, and the project list
 * whenever the model has projects. Nullable amounts and counts become display text through the
 * money and count helpers at the bottom, so missing values show as a dash. The only action is the
 * site button, which hands WELFARE_SITE to openUrl with the current context.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.openUrl
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

// 公益统计页：只读展示公益金统计、合规声明、进行中项目与官网入口。

private const val WELFARE_SITE = "https://charity-site.example"
/**
 * Display form of the site address, printed in monospace under the button. openUrl receives
 * WELFARE_SITE instead, so the two constants have to be edited together.
 */
private const val WELFARE_SITE_TEXT = "charity-site.example"

@Composable
fun WelfareScreen(onBack: () -> Unit) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same model
    // and its loaded data are reused across recompositions and configuration changes.
    val vm: WelfareViewModel = viewModel()
    val context = LocalContext.current
    // Keyed on Unit, the effect runs load once when the screen enters composition and is not
    // restarted by recomposition. It only runs again if the screen leaves and re-enters
    // composition.
    LaunchedEffect(Unit) { vm.load() }

    LuyiPage(title = "公益统计", onBack = onBack) {
        Column(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
            // The sections after this branch sit outside it, so they show while loading as well.
            // Projects appear as soon as the model's list is non-empty.
            if (vm.loading) {
                LoadingBox()
            } else {
                WelfareSummary(vm)
            }
            Spacer(Modifier.height(12.dp))
            ComplianceCard()
            // With an empty list the section title and its spacers are skipped entirely, rather
            // than showing an empty header.
            if (vm.projects.isNotEmpty()) {
                Spacer(Modifier.height(16.dp))
                SectionTitle("进行中项目")
                Spacer(Modifier.height(10.dp))
                vm.projects.forEach { p -> ProjectBriefRow(p) }
            }
            Spacer(Modifier.height(16.dp))
            // The context is captured during composition and used inside the click lambda, since
            // LocalContext can only be read from composable code.
            OfficialSiteCard(onClick = { openUrl(context, WELFARE_SITE) })
            PageNote(
                "公益金按平台订单量、以公开固定标准（每单 0.30 元）计提，资金来自公司自有资金，" +
                    "不从用户或达人的订单金额中扣除。"
            )
            BottomSpacer(32)
        }
    }
}

@Composable
private fun WelfareSummary(model: WelfareViewModel) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // raisedTotal may be null, in which case the head card prints a dash through money().
        // lastDonateDate is non-null and its line is hidden when blank.
        HeadCard(cumulative = model.raisedTotal, lastDate = model.lastDonateDate)
        // The unavailable notice is added under the head card, but the stat cards below still
        // render, showing whatever values or dashes the model holds.
        if (!model.available) {
            Text(
                text = "数据暂时不可用，请稍后重试",
                fontSize = 12.sp,
                color = LuyiColor.warning,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp)
            )
        }
        Spacer(Modifier.height(10.dp))
        // 统计卡两两一行；bizCount 非空时追加“已接入业务数”
        val cards = buildList<StatSpec> {
            add(StatSpec("累计已捐出", model.donatedTotal.money(), "已拨付至公益项目的累计金额"))
            add(StatSpec("待捐金额", model.pendingTotal.money(), "计提后尚未拨付的待捐余额"))
            add(StatSpec("进行中公益项目数", model.projectsActive.count(), "当前正在执行的公益项目"))
            if (model.bizCount != null) {
                add(StatSpec("已接入业务数", model.bizCount.count(), "已按标准计提公益金的业务线"))
            }
        }
        // chunked(2) yields rows of at most two. With three cards (bizCount null) the rows are
        // [donated, pending] and [projects]; with four, the last row is [projects, biz].
        cards.chunked(2).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(9.dp),
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { s ->
                    StatCard(label = s.label, value = s.value, caliber = s.caliber, modifier = Modifier.weight(1f))
                }
                // A lone card would otherwise stretch to the full width through its weight. The
                // weighted spacer takes the other half, so the card matches the width of the cards
                // above.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
            Spacer(Modifier.height(9.dp))
        }
    }
}

@Composable
private fun HeadCard(cumulative: String?, lastDate: String) {
    // Modifier order matters here: the first padding is the outer margin, clip and background then
    // fill the rounded area, and the last padding insets the content.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .clip(RoundedCornerShape(LuyiDimen.radiusXl))
            .background(Brush.linearGradient(listOf(LuyiColor.primary, LuyiColor.primaryDeep)))
            .padding(16.dp)
    ) {
        // Box draws its children in order, so this translucent circle sits behind the Column's
        // text as a decoration at the right edge.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(96.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.10f))
        )
        Column {
            Text("累计计提公益金", color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            // A null cumulative total shows as "—". A value such as "1234.50" shows as "¥1234.50",
            // since money() only prefixes the string and applies no number formatting.
            Text(cumulative.money(), color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(8.dp))
            Text(
                "按每单 0.30 元计提，资金来源为公司自有资金，不从用户或达人的订单金额中扣除",
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 12.sp,
                lineHeight = 18.sp
            )
            if (lastDate.isNotBlank()) {
                Spacer(Modifier.height(6.dp))
                Text("最近捐出：$lastDate", color = Color.White.copy(alpha = 0.7f), fontSize = 11.sp)
            }
        }
    }
}

@Composable
private fun StatCard(label: String, value: String, caliber: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(LuyiDimen.radiusLg))
            .background(LuyiColor.white)
            .padding(LuyiDimen.cardPadding)
    ) {
        Text(label, fontSize = 12.sp, color = LuyiColor.textSecondary)
        Spacer(Modifier.height(6.dp))
        Text(value, fontSize = 22.sp, color = LuyiColor.text, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(6.dp))
        Text(caliber, fontSize = 11.sp, color = LuyiColor.textFaint, lineHeight = 15.sp)
    }
}

@Composable
private fun ComplianceCard() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .clip(RoundedCornerShape(LuyiDimen.radiusLg))
            .background(LuyiColor.white)
            .padding(LuyiDimen.cardPadding)
    ) {
        Column {
            Text("合规声明", fontSize = 14.sp, color = LuyiColor.text, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(
                "本平台不是公益机构、基金会或慈善组织，不面向公众募捐；公益资金由公司自有资金出资。",
                fontSize = 13.sp,
                color = LuyiColor.text2,
                lineHeight = 20.sp
            )
        }
    }
}

/** 官网入口卡片：完整公示与订单溯源跳转官网查看。 */
@Composable
private fun OfficialSiteCard(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .clip(RoundedCornerShape(LuyiDimen.radiusLg))
            .background(LuyiColor.white)
            .padding(LuyiDimen.cardPadding)
    ) {
        Column {
            Text("查看完整公示与订单溯源", fontSize = 15.sp, color = LuyiColor.text, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(
                "完整日捐记录、账单凭证、项目进展与订单溯源，请前往星禾公益官网查看。",
                fontSize = 12.sp,
                color = LuyiColor.text2,
                lineHeight = 18.sp
            )
            Spacer(Modifier.height(14.dp))
            PrimaryButton("前往星禾公益官网", onClick = onClick)
            Spacer(Modifier.height(8.dp))
            Text(
                WELFARE_SITE_TEXT,
                fontSize = 12.sp,
                color = LuyiColor.textSecondary,
                fontFamily = FontFamily.Monospace,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 3 by 14 dp accent bar with rounded ends precedes the title text.
        Box(Modifier.width(3.dp).height(14.dp).background(LuyiColor.primary, RoundedCornerShape(2.dp)))
        Spacer(Modifier.width(8.dp))
        Text(text, fontSize = 15.sp, color = LuyiColor.text, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun ProjectBriefRow(item: WelfareProjectItem) {
    // The bottom padding sits outside the clip, leaving a 10 dp gap between stacked project cards.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .padding(bottom = 10.dp)
            .clip(RoundedCornerShape(LuyiDimen.radiusLg))
            .background(LuyiColor.white)
            .padding(LuyiDimen.cardPadding)
    ) {
        Column {
            // Blank titles fall back to a generic label, and blank channels fall back to a dash.
            Text(item.title.ifBlank { "公益项目" }, fontSize = 14.sp, color = LuyiColor.text, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight pushes the progress text to the row's right end, and long channel
                // names wrap within the remaining width.
                Text(
                    item.channel.ifBlank { "—" },
                    fontSize = 12.sp,
                    color = LuyiColor.textSecondary,
                    modifier = Modifier.weight(1f)
                )
                // "—" is treated as the no-progress marker and gets no percent sign. Any other
                // string is appended as-is, so "45" becomes "进度 45%".
                Text(
                    if (item.progress == "—") "进度 —" else "进度 ${item.progress}%",
                    fontSize = 12.sp,
                    color = LuyiColor.primary,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

// ===== 格式化 =====

private fun String?.money(): String = this?.let { "¥$it" } ?: "—"

/**
 * Follows the same null convention as money(): null prints "—", otherwise the plain decimal is
 * shown, e.g. 3 → "3", and zero still prints "0".
 */
private fun Int?.count(): String = this?.toString() ?: "—"
