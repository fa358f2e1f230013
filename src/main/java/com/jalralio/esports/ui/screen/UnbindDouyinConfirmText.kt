package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.jalralio.esports.ui.theme.LuyiColor

/**
 * Styled like unbindWechatConfirmText so both unbind confirmations match; only the text
 * differs.
 */
internal val unbindDouyinConfirmText: @Composable ColumnScope.() -> Unit = {
  Text(
      text = "解绑后将无法使用抖音快捷登录，提现收款账号不受影响。确定要解绑吗？",
      color = LuyiColor.textSecondary,
      lineHeight = 19.sp,
      fontSize = 13.sp,
  )
}
