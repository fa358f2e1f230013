package com.jalralio.esports.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor

private val TotalRed = Color(0xFFFF5A1F)

/** 选券内容：不使用 + 每张券一行。 */
@Composable
private fun CouponSheetBody(model: ConfirmViewModel, onDone: () -> Unit) {
    val ctx = LocalContext.current
    Column(
        modifier = Modifier.fillMaxWidth(),

    ) {
        // The "don't use" row counts as selected exactly when no coupon is chosen, so one row is
        // always marked.
        val noSelected = model.selectedCoupon == null
        CouponRow(
            title = "不使用优惠券",
            subtitle = "",
            selected = noSelected,
            enabled = true,
            onClick = {
                model.selectedCoupon = null
                onDone()
            },
        )
        model.coupons.forEach { c ->
            // Small tolerance so floating-point totals that equal the threshold still qualify.
            val usable = model.total + 0.0001 >= c.minAmount
            // Coupons are matched to the selection by id, so a different instance with the same id
            // still shows as selected.
            CouponRow(
                title = c.name,
                subtitle =
                    "满 ${amountText(c.minAmount)} 元可用" +
                            if (usable) "" else "（当前订单金额不足）",
                selected = model.selectedCoupon?.id == c.id,
                enabled = usable,
                onClick = {
                    if (usable) {
                        model.selectedCoupon = c
                        onDone()
                    } else {
                        toast(ctx, "订单金额满 ${amountText(c.minAmount)} 元才能使用该券")
                    }
                },
            )
        }
        // The empty-list hint shows below the "don't use" row, which is always present.
        if (model.coupons.isEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text("暂无可用优惠券", color = LuyiColor.textFaint, fontSize = 13.sp)
        }
        Spacer(Modifier.height(10.dp))
        Text(
            "优惠券抵扣金额由平台承担，不影响打手结算金额。",
            color = LuyiColor.textFaint,
            fontSize = 11.sp,
            lineHeight = 17.sp,
        )
    }
}

@Composable
private fun CouponRow(
    title: String,
    subtitle: String,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the padded vertical space is part of the tap area;
    // disabled rows ignore taps.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(enabled = enabled, onClick = onClick)
                .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 lets the text take the remaining width and pushes the "已选" marker to the right
        // edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                color = if (enabled) LuyiColor.text else LuyiColor.textFaint,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // A blank subtitle drops both the spacer and the line, so the "don't use" row stays
            // single-line.
            if (subtitle.isNotBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(subtitle, color = LuyiColor.textFaint, fontSize = 11.sp)
            }
        }
        if (selected) {
            Text("已选", color = TotalRed, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}
