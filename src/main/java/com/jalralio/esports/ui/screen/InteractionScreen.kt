/*
 * Shows a titled page with a back callback whose only content is an empty-state box with an info
 * icon and a hint.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable

import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.LuyiPage

@Composable
fun InteractionScreen(onBack: () -> Unit) {
    LuyiPage(title = "互动消息", onBack = onBack) {
        EmptyBox(icon = Icons.Outlined.Info, hint = "暂无消息")
    }
}
