/*
 * Binds the settings screen to navigation: the route object carries the controller, context and
 * scope, and invoke hands the screen one callback per entry, most of them navigating to a fixed
 * route string.
 */
package com.jalralio.esports

import android.content.Context

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.push.PushManager
import com.jalralio.esports.ui.screen.SettingsScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The token clear runs on this scope after the settings page has been popped, so the scope must
 * not be tied to this page's composition.
 */
internal class SettingsRoute(
    val onBack: () -> Unit,
    val nav: NavHostController,
    val context: Context,
    val scope: CoroutineScope,
)

/** “设置” — each entry navigates to its own page; logout unbinds push, clears the token and returns to login. */
@Composable
internal operator fun SettingsRoute.invoke(
    contentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    /**
     * Each lambda is wrapped in remember, keyed on what it captures, so the screen gets the same
     * instance across recompositions until nav, context or scope changes.
     */
    SettingsScreen(onBack = onBack,
        onRealname = remember(nav) { { nav.navigate("realname") } },
        onSettingsExtra = remember(nav) { { nav.navigate("pay-password") } },
        onLogout = remember(context, scope, nav) { {
            // The token clear is launched rather than awaited, so the navigation below goes ahead
            // without waiting for it to finish.
            PushManager.unbindAlias(context); scope.launch { TokenStore.clear() }
            // popUpTo(0) clears every destination from the back stack, so pressing back on login
            // cannot return to settings.
            nav.navigate("login") { popUpTo(0) }
        } },
        onOpenAgreement = remember(nav) { { nav.navigate("legal/agreement") } },
        onOpenPrivacy = remember(nav) { { nav.navigate("legal/privacy") } },
        onOpenHelp = remember(nav) { { nav.navigate("help") } },
        onOpenService = remember(nav) { { nav.navigate("service") } },
        onAccountSecurity = remember(nav) { { nav.navigate("account-security") } },
        onPaySettings = remember(nav) { { nav.navigate("pay-settings") } },
        onAdPush = remember(nav) { { nav.navigate("ad-push") } },
        onQualifications = remember(nav) { { nav.navigate("qualifications") } },
        onPrivacyBrief = remember(nav) { { nav.navigate("privacy-brief") } },
        onAppPermissions = remember(nav) { { nav.navigate("app-permissions") } },
        onPersonalInfoList = remember(nav) { { nav.navigate("personal-info-list") } },
        onThirdPartyShare = remember(nav) { { nav.navigate("third-party-share") } },
        onPersonalInfoManage = remember(nav) { { nav.navigate("personal-info-manage") } },
        onOpenSource = remember(nav) { { nav.navigate("open-source") } },
        onMinorProtection = remember(nav) { { nav.navigate("minor-protection") } },
        onCacheClean = remember(nav) { { nav.navigate("cache-clean") } })
}
