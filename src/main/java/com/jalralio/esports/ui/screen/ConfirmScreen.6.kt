package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.theme.LuyiColor

/* ---------- 颜色 ---------- */

private val Ink = Color(0xFF23203A)
private val TitleTip = Color(0xFFB3B0C2)
private val SoftBg = Color(0xFFF7F8FB)
private val Placeholder = Color(0xFFB3B0C2)

/* ---------- 可复用小件 ---------- */

@Composable
private fun SectionHeader(
    icon: String,
    iconColor: androidx.compose.ui.graphics.Color,
    iconBg: androidx.compose.ui.graphics.Color,
    title: String,
    tip: String,
    trailing: String? = null,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier.size(28.dp).clip(RoundedCornerShape(9.dp)).background(iconBg),
            contentAlignment = Alignment.Center,
        ) { Text(icon, color = iconColor, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
        Spacer(Modifier.width(9.dp))
        // The weight lets the title group take the leftover width, which pushes the trailing text
        // to the far end.
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.Bottom) {
            Text(title, color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(6.dp))
            Text(tip, color = TitleTip, fontSize = 11.sp)
        }
        // With a null trailing value, nothing is drawn at the end.
        if (trailing != null) {
            Text(trailing, color = LuyiColor.primary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
private fun FieldLabel(text: String, required: Boolean = false) {
    Text(
        text = buildAnnotatedString {
            // Required fields get a bold "* " prefix in the danger colour.
            if (required) {
                withStyle(SpanStyle(color = LuyiColor.danger, fontWeight = FontWeight.Bold)) { append("* ") }
            }
            append(text)
        },
        color = LuyiColor.sub,
        fontSize = 11.sp,
        modifier = Modifier.padding(bottom = 4.dp),
    )
}

@Composable
private fun GameNoteCard(model: ConfirmViewModel) {
    CardX {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.Bottom) {
                Text("游戏说明", color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text("（选填，100 字以内）", color = TitleTip, fontSize = 11.sp)
            }
            // The placeholder and the text field share this Box. The placeholder is drawn first,
            // so the field sits on top and still takes taps.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 9.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(SoftBg)
                    .padding(11.dp),
            ) {
                // Placeholder shown while the note is empty
                if (model.gameNote.isEmpty()) {
                    Text(
                        "此处仅填写账号相关信息；初始段位、目标段位、指定英雄等额外要求请写在订单需求中",
                        color = Placeholder, fontSize = 13.sp, lineHeight = 19.sp,
                    )
                }
                // Any edit that would push the note past 100 characters is dropped whole rather
                // than cut short, so an oversized paste leaves the note unchanged. Length counts
                // UTF-16 units, so some emoji count as two.
                BasicTextField(
                    value = model.gameNote,
                    onValueChange = { if (it.length <= 100) model.setGameNote(it) },
                    textStyle = TextStyle(color = LuyiColor.text, fontSize = 13.sp, lineHeight = 19.sp),
                    cursorBrush = SolidColor(LuyiColor.primary),
                    modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp),
                )
            }
        }
    }
}

@Composable
private fun ConfirmBottomBar(model: ConfirmViewModel, canOrder: Boolean, orderLoading: Boolean, onOrder: () -> Unit) {
    // A unit price of zero or below shows "¥—" instead of a formatted amount.
    val priceText = "¥" + (if (model.unitPrice > 0) Money.fen(model.unitPrice) else "—")
    // When countMin is 1 or less, only the unit price is shown. Otherwise the count is appended,
    // as in "¥<price>×3" for count 3.
    val unitText = model.countMin.let { if (it <= 1) "¥${Money.fen(model.unitPrice)}" else "¥${Money.fen(model.unitPrice)}×${model.count}" }
    // Branch order matters: the loading label wins over everything, and the account/password
    // prompt only appears when ordering is enabled.
    val btnLabel = when {
        orderLoading -> "提交中…"
        !model.orderingEnabled -> "暂不可下单"
        !canOrder -> "请填写游戏账号/密码"
        else -> "立即下单"
    }
    // The background comes before navigationBarsPadding, so the bar's colour extends under the
    // navigation bar inset while the content stays above it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(LuyiColor.card)
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .navigationBarsPadding(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text("预计支付", color = TitleTip, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
            Row(verticalAlignment = Alignment.Bottom) {
                Text(priceText, color = LuyiColor.pay, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
                Spacer(Modifier.width(5.dp))
                Text(unitText, color = TitleTip, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        // The button is enabled only when ordering is allowed and the account fields are filled.
        PrimaryButton(
            text = btnLabel,
            width = 116.dp, height = 44.dp,
            enabled = model.orderingEnabled && canOrder,
            loading = orderLoading,
            onClick = onOrder,
        )
    }
}
