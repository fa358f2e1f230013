/*
 * Destination for a club group chat that opens the shared chat screen in "club" mode for the club
 * id from the entry.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.ImChatScreen

// 俱乐部群聊天
class ClubChatDestination(private val back: () -> Unit) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The conversation number is empty and the title is fixed; a missing clubId argument gives
        // 0.
        ImChatScreen("", "俱乐部群", back, "club", entry.arguments?.getInt("clubId") ?: 0)
    }
}
