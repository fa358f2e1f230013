package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.jalralio.esports.ui.theme.LuyiColor

/**
 * The receiver is unused; the text uses the same 13sp size and 19sp line height as
 * unbindDouyinConfirmText.
 */
internal val unbindWechatConfirmText: @Composable ColumnScope.() -> Unit = {
  Text(
      text = "解绑后将无法使用微信快捷登录。确定要解绑吗？",
      color = LuyiColor.textSecondary,
      lineHeight = 19.sp,
      fontSize = 13.sp,
  )
}
