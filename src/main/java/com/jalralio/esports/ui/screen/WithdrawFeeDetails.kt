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
        // Empty or non-numeric input shows as 0.0 instead of throwing.
        val amt = model.amount.toDoubleOrNull() ?: 0.0
        val fee = calcFee(model)
        // Clamped so a fee above the amount shows 0, e.g. amount 1, fee 2 gives 0, not -1.
        val receive = (amt - fee).coerceAtLeast(0.0)
        val cut = cutApplied(model)
        SectionHead("费用明细")
        KvRow("提现金额", "¥${money(amt)}")
        // This row shows feeRaw, but the received amount subtracts calcFee.
        KvRow("提现服务费", "-¥${money(feeRaw(model))}")
        if (cut > 0) KvRow("权益卡抵扣手续费", "+¥${money(cut)}", LuyiColor.primary)
        KvRow("到账金额", "¥${money(receive)}", LuyiColor.danger, true)
    }
}
