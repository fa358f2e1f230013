/*
 * Renders the final step of the recharge flow: a success icon, a confirmation heading, the wallet
 * balance read from the view model, and a button that hands control back through onPaid. The
 * balance is read from vm.wallet during composition. The composable holds no state of its own, so
 * the amount shown is whatever the view model exposes at that moment.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalralio.esports.core.net.money
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.theme.LuyiColor

@Composable
internal fun StepSuccess(vm: RechargeViewModel, onPaid: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative, so contentDescription is null and screen readers skip it; the
        // heading below carries the meaning.
        Icon(
            imageVector = Icons.Filled.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = LuyiColor.success,
        )
        Spacer(Modifier.height(8.dp))
        Text(text = "充值成功", color = LuyiColor.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        // Falls back to a dash while the wallet has not been loaded yet
        Text(
            text = "当前可用余额 ¥${vm.wallet?.let { money(it.balance) } ?: "—"}",
            color = LuyiColor.textSecondary, fontSize = 13.sp,
        )
        Spacer(Modifier.height(14.dp))
        // What happens on finishing is left to the caller, and this screen changes no view model
        // state when the button is tapped.
        PrimaryButton(text = "完成", onClick = { onPaid() })
    }
}
