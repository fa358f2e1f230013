package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambda, created once
internal object RunnerAssessNotes {
  /**
   * The ColumnScope receiver is unused, so the text lands in whichever Column invokes this slot.
   */
  internal val signUpNote: @Composable ColumnScope.() -> Unit = {
      Text(
          text = "考核将按「游戏理解 + 游戏技术 + 考核游戏数量」综合评定，等级越高需要考核的游戏越多。请前往「我的 → 联系客服」报名考核。",
      )
  }
}
