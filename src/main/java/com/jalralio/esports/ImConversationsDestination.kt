/*
 * Destination for the conversation list whose open callback navigates to the chat route built by
 * Routes.imChat from the selected conversation's id and name.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.ImConversationsScreen

class ImConversationsDestination(private val back: () -> Unit, private val nav:
    NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The callback is remembered with nav as its key, so the screen gets the same lambda on
        // each recomposition until the controller changes.
        val onOpen = remember(nav) { { id: String, name: String ->
            nav.navigate(Routes.imChat(id, name))
        } }
        ImConversationsScreen(back, onOpen)
    }
}
