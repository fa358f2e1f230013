/*
 * Renders the screen shown after a QR login is authorized: a check icon, a bold success heading, a
 * centered message naming the club from the view model, and a button that calls vm.reset() to scan
 * again.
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.theme.LuyiColor

@Composable
internal fun ClubQrLoginSuccessContent(vm: ClubQrLoginViewModel) {
  Column(
    Modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Icon(
      Icons.Filled.CheckCircle,
      contentDescription = null,
      Modifier.size(46.dp),
      tint = LuyiColor.primary,
    )
    Spacer(Modifier.height(10.dp))
    Text("授权成功", color = LuyiColor.text, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(6.dp))
    // The club name goes through ifBlank, so an empty or whitespace-only name such as "  " is
    // replaced by a generic club phrase instead of leaving the quote brackets empty.
    Text(
      "电脑端已自动登录「${vm.clubName.ifBlank { "你的俱乐部" }}」管理后台，可直接在电脑上管理达人、账单、钱包与频道。",
      color = LuyiColor.textSecondary,
      fontSize = 12.sp,
      textAlign = TextAlign.Center,
      lineHeight = 19.sp,
    )
    Spacer(Modifier.height(16.dp))
    // The button's loading flag follows vm.busy, and a click does nothing but call vm.reset().
    PrimaryButton("再扫一次", loading = vm.busy, onClick = { vm.reset() })
  }
}
