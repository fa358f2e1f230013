/*
 * Holds a no-argument composable lambda that only draws LoadingBox, so it can be passed as slot
 * content.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.Composable
import com.jalralio.esports.ui.common.LoadingBox

internal val pushPrefLoadingContent: @Composable (() -> Unit) = @Composable {
    LoadingBox()
}
