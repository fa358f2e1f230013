/*
 * Presents PersonalInfoManageScreen with a back callback and sends its close-account action to the
 * "settings" route, the same route AccountSecurityContent uses for cancelling.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.PersonalInfoManageScreen

class PersonalInfoManageContent(
    private val back: () -> Unit,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        PersonalInfoManageScreen(onBack = back, onGoCloseAccount = { nav.navigate("settings") })
    }
}
