/*
 * Destination for the message hub that builds one navigation callback per entry point (VIP, smart
 * service, service, club chat, club DM and order) and hands them, with back, to the message
 * screen.
 */
package com.jalralio.esports

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalralio.esports.ui.screen.MessageScreen

class MessageDestination(private val back: () -> Unit, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Each callback is remembered with nav as its key, so the lambdas stay stable across
        // recompositions and are rebuilt only when the controller changes.
        val onVip = remember(nav) { { nav.navigate("vip-service") } }
        val onSmart = remember(nav) { { nav.navigate("smart-service") } }
        val onService = remember(nav) { { nav.navigate("service") } }
        val onImClub = remember(nav) { { clubId: Int -> nav.navigate(Routes.imClubChat(clubId)) } }
        // The route is formatted inline instead of through Routes: clubId 3 and runnerId 7 give
        // "club/3/dm/7".
        val onClubDm = remember(nav) { { clubId: Int, runnerId: Int -> nav.navigate("club/$clubId/dm/$runnerId") } }
        val onOrder = remember(nav) { { orderId: Int -> nav.navigate(Routes.orderDetail(orderId)) } }
        MessageScreen(back, onVip, onSmart, onService, onImClub, onClubDm, onOrder)
    }
}
