package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda, created once under a fixed group key
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$RunnerWorkbenchPanesKt` {
  /**
   * Untracked with a fixed key; the ColumnScope receiver is unused, so the text lands in whichever
   * Column invokes this slot.
   */
  internal val lambda_1: @Composable (ColumnScope.() -> Unit) = composableLambdaInstance(1653318547, false, @Composable { _: ColumnScope ->
      Text(
          text = "考核将按「游戏理解 + 游戏技术 + 考核游戏数量」综合评定，等级越高需要考核的游戏越多。请前往「我的 → 联系客服」报名考核。",
      )
  }) as @Composable (ColumnScope.() -> Unit)
}
