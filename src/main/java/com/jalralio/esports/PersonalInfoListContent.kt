/*
 * Displays PersonalInfoListScreen as a destination whose only behaviour is the back callback; the
 * scope and back-stack entry go unread.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.PersonalInfoListScreen

class PersonalInfoListContent(
    private val back: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        PersonalInfoListScreen(onBack = back)
    }
}
