/*
 * Destination that shows the merchant screen with the back callback and reads neither the scope
 * nor the entry.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.jalralio.esports.ui.screen.MerchantScreen

class MerchantDestination(private val back: () -> Unit) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MerchantScreen(back)
    }
}
