/*
 * Holds reusable Compose lambdas with a RowScope receiver, the shape Material3 buttons take as
 * content, and each one draws a single fixed-text label, so callers pass them in without building
 * new lambdas.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object PcQrLoginButtonLabels {
    /**
     * No color is set here, so this text takes the content color from its surrounding composition,
     * unlike the other two labels, which force white.
     */
    internal val backToHomeLabel: @Composable RowScope.() -> Unit = {
        Text(text = "返回首页", fontWeight = FontWeight.Bold, fontSize = 15.sp)
    }
    internal val notMeLabel: @Composable RowScope.() -> Unit = {
        Text(text = "不是我", color = Color.White, fontWeight = FontWeight.Medium, fontSize = 14.sp)
    }
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text(text = "返回", color = Color.White, fontSize = 14.sp)
    }
}
