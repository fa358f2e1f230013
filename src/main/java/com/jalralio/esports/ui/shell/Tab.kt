/*
 * Defines the five shell tabs, each pairing a Chinese label with a Material icon; Order and
 * Message use auto-mirrored icons, which flip in right-to-left layouts.
 */
package com.jalralio.esports.ui.shell

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.ui.graphics.vector.ImageVector

/** 五个 Tab：标签文字与图标 */
enum class Tab(val label: String, val icon: ImageVector) {
    /**
     * Declaration order fixes each tab's ordinal and its place in Tab.entries.
     */
    Home("首页", Icons.Filled.Home),
    Accept("接单", Icons.Filled.SportsEsports),
    Order("订单", Icons.AutoMirrored.Filled.ListAlt),
    Message("消息", Icons.AutoMirrored.Filled.Chat),
    Mine("我的", Icons.Filled.Person),
}
