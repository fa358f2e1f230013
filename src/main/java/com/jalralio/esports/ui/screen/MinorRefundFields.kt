/*
 * Renders the refund application form: a section heading followed by fields for amount, guardian
 * name and contact phone. Each field shows the current text of a caller-owned MutableState and
 * writes every edit straight back into it, so the caller holds the values and can read them when
 * submitting. The amount field asks for a decimal keyboard and the phone field for a phone
 * keyboard. No input is validated here.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.SectionHead

private class MinorRefundFields(
    private val amount: MutableState<String>,
    private val guardianName: MutableState<String>,
    private val contact: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SectionHead("申请信息")
            val amountText = amount.value
            LuyiField(
                value = amountText,
                onValueChange = remember { { v: String -> amount.value = v } },
                label = "充值金额（元）",
                keyboardType = KeyboardType.Decimal
            )
            Spacer(Modifier.height(10.dp))
            val guardianNameText = guardianName.value
            LuyiField(
                value = guardianNameText,
                onValueChange = remember { { v: String -> guardianName.value = v } },
                label = "监护人姓名"
            )
            Spacer(Modifier.height(10.dp))
            val contactText = contact.value
            LuyiField(
                value = contactText,
                onValueChange = remember { { v: String -> contact.value = v } },
                label = "联系电话（选填）",
                keyboardType = KeyboardType.Phone
            )
        }
    }
}
