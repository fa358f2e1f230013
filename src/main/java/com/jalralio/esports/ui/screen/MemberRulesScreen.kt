/*
 * Builds a static page that explains membership rebates, how points are earned and spent, and the
 * tier ladder, all inside the LuyiPage wrapper. MemberRulesScreen passes fixed titles, colors and
 * text lists to RuleCard four times, with fixed spacers between the cards. RuleCard draws a white
 * rounded card with a colored accent bar next to a bold title, then adds one check-marked row for
 * each item. No state is kept, so every recomposition draws the same content from literal values.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * 会员详情/规则页。
 */
@Composable
fun MemberRulesScreen(onBack: () -> Unit) {
    // onBack is passed through unchanged, so the caller decides what going back does; the cards
    // appear in the order they are written here.
    LuyiPage(title = "会员权益说明", onBack = onBack) {
            RuleCard(
                title = "等级高会有订阅费部分返点",
                color = LuyiColor.gold,
                items = listOf(
                    "金卡会员：订阅费部分返点",
                    "黑卡会员：最高返点比例，返点至余额供购买专区/预约专区使用"
                )
            )
            // The cards add no outer margin of their own, so these 8dp spacers are the only gaps
            // between them.
            Spacer(Modifier.height(8.dp))
            RuleCard(
                title = "积分获得规则",
                color = LuyiColor.neon,
                items = listOf(
                    "普通用户任务：3 积分/天",
                    "月卡/季卡用户：10 积分/天",
                    "年度会员：15 积分/天"
                )
            )
            Spacer(Modifier.height(8.dp))
            RuleCard(
                title = "积分消耗去向",
                color = LuyiColor.mint,
                items = listOf(
                    "兑换 AI 加速套餐",
                    "兑换预测付费点数",
                    "兑换专区抵扣券"
                )
            )
            Spacer(Modifier.height(8.dp))
            RuleCard(
                title = "等级体系",
                color = LuyiColor.accent,
                items = listOf(
                    "普通用户 -> 月/季卡 -> 年度会员",
                    "赛季赛用户 -> 金卡会员 -> 黑卡会员",
                    "等级越高，权益和返点越高"
                )
            )
    }
}

/**
 * One color tints both the title bar and every check icon, so each card keeps a single accent. An
 * empty items list gives just the title row and a 10dp gap.
 */
@Composable
internal fun RuleCard(title: String, color: Color, items: List<String>) {
    // The background comes before the padding, so the rounded white shape covers the padded area
    // and the content sits inset by cardPadding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(LuyiColor.white, RoundedCornerShape(LuyiDimen.radiusLg))
            .padding(LuyiDimen.cardPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The bar is 4dp wide with 2dp corners, which is half its width, so both ends are
            // fully rounded.
            Box(
                Modifier
                    .width(4.dp)
                    .height(16.dp)
                    .background(color, RoundedCornerShape(2.dp))
            )
            Spacer(Modifier.width(8.dp))
            Text(title, color = LuyiColor.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(10.dp))
        items.forEach { txt ->
            Row(Modifier.padding(vertical = 5.dp), verticalAlignment = Alignment.Top) {
                // The 3dp top padding pushes the 12dp icon down so it lines up with the first line
                // of the 13sp text.
                Box(Modifier.size(16.dp).padding(top = 3.dp), contentAlignment = Alignment.TopStart) {
                    // The null contentDescription marks the check as decorative, so accessibility
                    // tools read only the item text.
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = null,
                        tint = color,
                        modifier = Modifier.size(12.dp)
                    )
                }
                Spacer(Modifier.width(8.dp))
                Text(txt, color = LuyiColor.text2, fontSize = 13.sp)
            }
        }
    }
}
