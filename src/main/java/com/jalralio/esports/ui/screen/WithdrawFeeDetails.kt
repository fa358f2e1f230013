/*
 * Parses the model's amount and fee strings, treating blank or malformed ones as 0, then shows the
 * fee breakdown. feeRaw gives the clamped rate fee, cutApplied caps the card deduction at it, and
 * calcFee subtracts the two.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jalralio.esports.core.net.money
import com.jalralio.esports.ui.common.KvRow
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor

@Composable
fun WithdrawFeeDetails(model: WithdrawViewModel) {
    Column(Modifier.fillMaxWidth()) {
        val amt = model.amount.toDoubleOrNull() ?: 0.0
        val fee = calcFee(model)
        // Example: amount 100, rate 0.01, min 2 gives fee 2. A cut of 5 is capped to 2, so the
        // charged fee is 0 and the receive amount is 100.
        val receive = (amt - fee).coerceAtLeast(0.0)
        val cut = cutApplied(model)
        SectionHead("费用明细")
        KvRow("提现金额", "¥${money(amt)}")
        KvRow("提现服务费", "-¥${money(feeRaw(model))}")
        if (cut > 0) KvRow("权益卡抵扣手续费", "+¥${money(cut)}", LuyiColor.primary)
        KvRow("到账金额", "¥${money(receive)}", LuyiColor.danger, true)
    }
}

/** 按费率计算的服务费（未抵扣），夹在 [feeMin, feeMax] 之间；未输入金额时为 0 */
internal fun feeRaw(model: WithdrawViewModel): Double {
    val amt = model.amount.toDoubleOrNull() ?: 0.0
    if (amt <= 0) return 0.0
    val fee = amt * (model.feeRate.toDoubleOrNull() ?: 0.0)
    // A blank feeMax falls back to the fee itself, so no upper cap applies.
    return fee.coerceAtLeast(model.feeMin.toDoubleOrNull() ?: 0.0).coerceAtMost(model.feeMax.toDoubleOrNull() ?: fee)
}

/** 权益卡抵扣的手续费：不超过服务费本身 */
internal fun cutApplied(model: WithdrawViewModel): Double =
    (model.cutValue.toDoubleOrNull() ?: 0.0).coerceIn(0.0, feeRaw(model))

/** 实收服务费 = 服务费 − 权益卡抵扣 */
internal fun calcFee(model: WithdrawViewModel): Double = (feeRaw(model) - cutApplied(model)).coerceAtLeast(0.0)
