package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.openUrl
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.theme.LuyiColor

internal val Ink = Color(0xFF23203A)
private val PathGray = Color(0xFF8A879C)
private val TipBg = Color(0xFFFFF4E5)
private val TipFg = Color(0xFFB9701C)
private val SoftBg = Color(0xFFF7F8FB)
private val DividerColor = Color(0xFFE6E4EE)
private val ReqRed = Color(0xFFFF3D2E)

// Price card on the confirmation page: price, service time and live-service surcharge.
@Composable
private fun PriceCard(model: ConfirmViewModel, onEdit: () -> Unit) {
    // Read here because CompositionLocal values can only be read during composition, not inside
    // the click lambda that opens the URL.
    val context = LocalContext.current
    CardX {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("价格与时限", color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // The weighted spacer pushes the edit link to the right edge of the header row.
                Spacer(Modifier.weight(1f))
                Text("↺ 点击修改", color = LuyiColor.primary, fontSize = 12.sp, modifier = Modifier.clickable { onEdit() })
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth().padding(top = 10.dp)
                    .clip(RoundedCornerShape(6.dp)).background(TipBg)
                    .padding(horizontal = 10.dp, vertical = 9.dp),
            ) {
                Text("温馨提示：当使用推荐价或更高价时，您的订单将进入优质区，将获得更快的上号速度以及更高品质的服务！", color = TipFg, fontSize = 11.sp, lineHeight = 17.sp)
            }

            // 陪练订单：《最低工资标准》说明 + 文件链接
            if (model.isCompanion) {
                Column(modifier = Modifier.fillMaxWidth().padding(top = 10.dp)) {
                    // A blank title falls back to the generic name, so the sentence never shows
                    // empty 《》 brackets.
                    val doc = model.wageDocTitle.ifBlank { "最低工资标准" }
                    Text(
                        "服务费用基于智能发单算法和《$doc》（${model.wageRegion} ${model.wageMin} 元/小时）推荐，建议您不低于文件时薪，您可以手动修改。",
                        color = LuyiColor.danger, fontSize = 11.sp, lineHeight = 17.sp,
                    )
                    // The link appears only when both title and URL are non-blank. Otherwise the
                    // sentence above still shows, with the fallback title.
                    if (model.wageDocTitle.isNotBlank() && model.wageDocUrl.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            model.wageDocTitle,
                            color = LuyiColor.primary, fontSize = 11.sp,
                            textDecoration = TextDecoration.Underline,
                            modifier = Modifier.clickable { openUrl(context, model.wageDocUrl) },
                        )
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp)
                    .clip(RoundedCornerShape(8.dp)).background(SoftBg)
                    .padding(vertical = 18.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both halves use weight 1f, so price and time split the row evenly on either side
                // of the 1dp divider.
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    // Bottom alignment sits the small unit text level with the bottom of the 26sp
                    // figure.
                    Row(verticalAlignment = Alignment.Bottom) {
                        // The "0" is display-only for a blank price; model.price itself stays
                        // blank.
                        Text(model.price.ifBlank { "0" }, color = Ink, fontSize = 26.sp, fontWeight = FontWeight.Black)
                        Text(" 元", color = PathGray, fontSize = 12.sp)
                    }
                    Spacer(Modifier.height(5.dp))
                    Text("服务费用", color = PathGray, fontSize = 12.sp)
                }
                Box(modifier = Modifier.width(1.dp).height(35.dp).background(DividerColor))
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        // A blank hours value displays as "24"; the model value is not changed.
                        Text(model.hours.ifBlank { "24" }, color = Ink, fontSize = 26.sp, fontWeight = FontWeight.Black)
                        Text(" 小时", color = PathGray, fontSize = 12.sp)
                    }
                    Spacer(Modifier.height(5.dp))
                    Text("服务时间", color = PathGray, fontSize = 12.sp)
                }
            }

            // 直播服务加价：勾选了直播服务时显示
            if (model.isLive) {
                // toInt truncates toward zero, so a rate of 0.125 shows as "12%". The same string
                // feeds both texts below, so they always show the same percentage.
                val pct = (model.liveRate * 100).toInt().toString() + "%"
                Box(
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp)
                        .clip(RoundedCornerShape(6.dp)).background(TipBg)
                        .padding(horizontal = 10.dp, vertical = 9.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        "直播服务加价（服务费用 × $pct）：¥${amountText(model.liveFee)}",
                        color = TipFg, fontSize = 11.sp, lineHeight = 17.sp,
                    )
                }
                // 提醒返回上一步可取消直播服务加价
                Text(
                    "此单勾选了直播服务加价 $pct，如取消请返回上一步",
                    modifier = Modifier.padding(top = 6.dp),
                    color = ReqRed, fontSize = 11.sp, lineHeight = 17.sp,
                )
            }
        }
    }
}
