package com.jalralio.esports

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import kotlinx.coroutines.CoroutineScope

// Root navigation graph; the start destination follows the login state.
class LuyiRoot8(private val nav: NavHostController, private val scope: CoroutineScope, private val context: Context, private val back: () -> Unit, private val loggedInDelegate: MutableState<Boolean>, private val prefNoticeDelegate: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable override fun invoke() {
        val loggedIn = loggedInDelegate.value
        // The graph lambda is remembered so NavHost gets the same builder instance on every
        // recomposition and does not rebuild the graph. It is rebuilt only when one of these four
        // keys changes.
        val builder = remember<NavGraphBuilder.() -> Unit>(scope, context, nav, back) {
            {
                composable("login", content = LuyiRoot8_1_1_1(scope, context, nav, prefNoticeDelegate))
        composable("shell", content = LuyiRoot8_1_1_2(nav, context, scope))
        // id has no declared navArgument, so it reaches the screen as a String. The same holds for
        // the other bare path arguments below.
        composable("order/{id}", content = LuyiRoot8_1_1_3(back, nav))
        composable("board/{id}", content = LuyiRoot8_1_1_4(back))
        composable("pay/{orderId}", content = LuyiRoot8_1_1_5(back, nav))
        // Query arguments are optional only because each has a default. Navigating to plain
        // "publish" gives gameId=0, runnerId=0 and type=-1.
        composable("publish?gameId={gameId}&runnerId={runnerId}&type={type}", arguments = listOf(
                navArgument("gameId") { type = NavType.IntType; defaultValue = 0 },
                navArgument("runnerId") { type = NavType.IntType; defaultValue = 0 },
                navArgument("type") { type = NavType.IntType; defaultValue = -1 },
            ), content = LuyiRoot8_1_1_9(back, nav))
        composable("confirm", content = LuyiRoot8_1_1_10(back, nav))
        composable("games", content = LuyiRoot8_1_1_11(back, nav))
        // gameId sits in the path, so the route still needs it, for example "game-zone/5".
        // runnerId and mode then fall back to 0.
        composable("game-zone/{gameId}?runnerId={runnerId}&mode={mode}", arguments = listOf(
                navArgument("gameId") { type = NavType.IntType; defaultValue = 0 },
                navArgument("runnerId") { type = NavType.IntType; defaultValue = 0 },
                navArgument("mode") { type = NavType.IntType; defaultValue = 0 },
            ), content = LuyiRoot8_1_1_15(back, nav))
        composable("wallet", content = LuyiRoot8_1_1_16(back, nav))
        composable("recharge", content = LuyiRoot8_1_1_17(back, nav))
        composable("withdraw", content = LuyiRoot8_1_1_18(back, nav, context))
        composable("withdraw/records", content = LuyiRoot8_1_1_19(back))
        composable("bill", content = LuyiRoot8_1_1_20(back))
        composable("pay-password", content = LuyiRoot8_1_1_21(back))
        composable("credit", content = LuyiRoot8_1_1_22(back))
        composable("club", content = LuyiRoot8_1_1_23(back, nav))
        composable("club/workbench", content = LuyiRoot8_1_1_24(back, nav))
        composable("club/qr-login", content = LuyiRoot8_1_1_25(back))
        // Without a ticket query, "pc/qr-login" still matches, and the screen receives the default
        // "" for ticket.
        composable("pc/qr-login?ticket={ticket}", arguments = listOf(
                navArgument("ticket") { type = NavType.StringType; defaultValue = "" },
            ), content = LuyiRoot8_1_1_27(back, nav))
        composable("recommend/clubs", content = LuyiRoot8_1_1_28(back, nav))
        composable("recommend/runners", content = LuyiRoot8_1_1_29(back, nav))
        // id is an IntType with no default, so every navigation to this route must supply a number
        // in that segment.
        composable("club/{id}", arguments = listOf(
                navArgument("id") { type = NavType.IntType },
            ), content = LuyiRoot8_1_1_31(back, nav))
        composable("club/{id}/channel", arguments = listOf(
                navArgument("id") { type = NavType.IntType },
            ), content = LuyiRoot8_1_1_33(back))
        // runnerId has a default, but it is a path segment, so it must still appear in the route,
        // as in "club/3/dm/7".
        composable("club/{id}/dm/{runnerId}", arguments = listOf(
                navArgument("id") { type = NavType.IntType },
                navArgument("runnerId") { type = NavType.IntType; defaultValue = 0 },
            ), content = LuyiRoot8_1_1_36(back))
        composable("merchant", content = LuyiRoot8_1_1_37(back))
        composable("im", content = LuyiRoot8_1_1_38(back, nav))
        // convNo is required and typed as a String. title is optional and defaults to "".
        composable("im/{convNo}?title={title}", arguments = listOf(
                navArgument("convNo") { type = NavType.StringType },
                navArgument("title") { type = NavType.StringType; defaultValue = "" },
            ), content = LuyiRoot8_1_1_41(back))
        composable("im/open/order/{orderId}", arguments = listOf(
                navArgument("orderId") { type = NavType.IntType },
            ), content = LuyiRoot8_1_1_43(back))
        composable("im/open/club/{clubId}", arguments = listOf(
                navArgument("clubId") { type = NavType.IntType },
            ), content = LuyiRoot8_1_1_45(back))
        composable("messages", content = LuyiRoot8_1_1_46(back, nav))
        composable("notifications", content = LuyiRoot8_1_1_47(back, nav))
        composable("interaction", content = LuyiRoot8_1_1_48(back))
        composable("service-hub", content = LuyiRoot8_1_1_49(back, nav))
        composable("service", content = LuyiRoot8_1_1_50(back, nav))
        composable("vip-service", content = LuyiRoot8_1_1_51(back, nav))
        composable("smart-service", content = LuyiRoot8_1_1_52(back, nav))
        composable("runner/workbench", content = LuyiRoot8_1_1_53(back, nav))
        // Path arguments cannot be left out, so the tab-less "runner/workbench" needs its own
        // entry above. tab is passed through as a String.
        composable("runner/workbench/{tab}", arguments = listOf(
                navArgument("tab") { type = NavType.StringType },
            ), content = LuyiRoot8_1_1_55(back, nav))
        composable("runner/profile", content = LuyiRoot8_1_1_56(back, nav))
        composable("runner/deposit", content = LuyiRoot8_1_1_57(back))
        composable("runner/certs", content = LuyiRoot8_1_1_58(back))
        composable("member", content = LuyiRoot8_1_1_59(back, nav, context))
        composable("member/accept", content = LuyiRoot8_1_1_60(back, nav))
        composable("member/publish", content = LuyiRoot8_1_1_61(back, nav))
        composable("member/rules", content = LuyiRoot8_1_1_62(back))
        composable("member/orders", content = LuyiRoot8_1_1_63(back))
        composable("coupons", content = LuyiRoot8_1_1_64(back))
        composable("benefit-cards", content = LuyiRoot8_1_1_65(back))
        composable("activities", content = LuyiRoot8_1_1_66(back, nav))
        composable("activity/{id}", content = LuyiRoot8_1_1_67(back))
        composable("trade-guide", content = LuyiRoot8_1_1_68(back))
        composable("settings", content = LuyiRoot8_1_1_69(back, nav, context, scope))
        composable("cache-clean", content = LuyiRoot8_1_1_70(back))
        composable("account-security", content = LuyiRoot8_1_1_71(back, nav, context))
        composable("pay-settings", content = LuyiRoot8_1_1_72(back, nav, context))
        composable("wallet-agreement", content = LuyiRoot8_1_1_73(back))
        composable("ad-push", content = LuyiRoot8_1_1_74(back))
        composable("qualifications", content = LuyiRoot8_1_1_75(back))
        composable("privacy-brief", content = LuyiRoot8_1_1_76(back, nav))
        composable("app-permissions", content = LuyiRoot8_1_1_77(back))
        composable("personal-info-list", content = LuyiRoot8_1_1_78(back))
        composable("third-party-share", content = LuyiRoot8_1_1_79(back))
        composable("personal-info-manage", content = LuyiRoot8_1_1_80(back, nav))
        composable("open-source", content = LuyiRoot8_1_1_81(back))
        composable("minor-protection", content = LuyiRoot8_1_1_82(back))
        composable("realname", content = LuyiRoot8_1_1_83(back, nav))
        composable("dispute/{disputeId}", content = LuyiRoot8_1_1_84(back))
        composable("review/{orderId}", content = LuyiRoot8_1_1_85(back, nav))
        composable("search", content = LuyiRoot8_1_1_86(back, nav))
        composable("help", content = LuyiRoot8_1_1_87(back, nav))
        composable("help/fee", content = LuyiRoot8_1_1_88(back))
        composable("my-data", content = LuyiRoot8_1_1_89(back))
        composable("welfare", content = LuyiRoot8_1_1_90(back))
        composable("legal/agreement", content = LuyiRoot8_1_1_91(back, nav))
        composable("legal/privacy", content = LuyiRoot8_1_1_92(back))
        composable("esportsman/{id}", content = LuyiRoot8_1_1_93(back, nav))
        composable("profile/{id}", content = LuyiRoot8_1_1_94(back, nav))
        composable("profile-edit", content = LuyiRoot8_1_1_95(back, nav))
        composable("following", content = LuyiRoot8_1_1_96(back, nav))
            }
        }
        // Reading loggedInDelegate during composition ties this NavHost to the login state. When
        // the state flips, NavHost recomposes with the other start destination, either "shell" or
        // "login".
        NavHost(nav, if (loggedIn) "shell" else "login", builder = builder)
    }
}
