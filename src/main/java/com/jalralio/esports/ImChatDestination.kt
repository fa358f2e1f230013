/*
 * Destination for a single chat that reads conversation number and title strings from the entry
 * and opens the chat screen with them.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.ImChatScreen

class ImChatDestination(private val back: () -> Unit) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Missing string arguments become empty strings, never null.
        val convNo = entry.arguments?.getString("convNo") ?: ""
        val title = entry.arguments?.getString("title") ?: ""
        ImChatScreen(convNo, title, back)
    }
}
