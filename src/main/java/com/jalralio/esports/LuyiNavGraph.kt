/*
 * Builds the app's root Compose navigation host as a composable function object. Each time it is
 * invoked it reads the login flag, builds the route table (kept across recompositions until one of
 * its keys changes) and passes both to NavHost, with "shell" or "login" as the start destination.
 * Every route's content lambda creates its destination object on the spot and calls it with the
 * AnimatedContentScope receiver and the NavBackStackEntry. All screens share one NavHostController
 * and one back callback, so screens navigate and return through the same stack.
 */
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
class LuyiNavGraph(private val nav: NavHostController, private val scope: CoroutineScope, private val context: Context, private val back: () -> Unit, private val loggedInDelegate: MutableState<Boolean>, private val prefNoticeDelegate: MutableState<Boolean>) : @Composable () -> Unit {
    /**
     * Reading loggedInDelegate.value during composition subscribes this call to that state, so
     * setting it to true or false recomposes here and recomputes the start route used below.
     */
    @Composable override fun invoke() {
        val loggedIn = loggedInDelegate.value
        // The builder lambda is kept only while scope, context, nav and back stay the same, so
        // NavHost receives the same builder instance on each recomposition instead of a new one.
        // loggedInDelegate and prefNoticeDelegate are not keys; they are read through the class's
        // own fields, and changes to their values do not rebuild this lambda.
        val builder = remember<NavGraphBuilder.() -> Unit>(scope, context, nav, back) {
            {
                // The login screen is the only destination given prefNoticeDelegate, so it can
                // read and set that shared flag.
                composable("login", content = { LuyiRootLoginDestination(scope, context, nav, prefNoticeDelegate)(this, it) })
        // The main shell is the start destination once logged in; it gets nav, context and scope
        // but no back callback.
        composable("shell", content = { MainNavContent(nav, context, scope)(this, it) })
        // The {id} path segment has no navArgument declaration, so it is typed as a String in the
        // back stack entry's arguments and must be converted by the destination if a number is
        // needed.
        composable("order/{id}", content = { OrderDetailDestination(back, nav)(this, it) })
        composable("board/{id}", content = { BoardDetailDestination(back)(this, it) })
        composable("pay/{orderId}", content = { PayDestination(back, nav)(this, it) })
        // All three are optional query arguments. Navigating to "publish" alone yields gameId 0,
        // runnerId 0, type -1; "publish?gameId=5&type=2" yields gameId 5, runnerId 0, type 2. A
        // type of -1 is the only way to tell that no type was passed.
        composable("publish?gameId={gameId}&runnerId={runnerId}&type={type}", arguments = listOf(
                navArgument("gameId") { type = NavType.IntType; defaultValue = 0 },
                navArgument("runnerId") { type = NavType.IntType; defaultValue = 0 },
                navArgument("type") { type = NavType.IntType; defaultValue = -1 },
            ), content = { PublishRoute(back, nav)(this, it) })
        composable("confirm", content = { LuyiRootConfirmDestination(back, nav)(this, it) })
        composable("games", content = { LuyiRootGameListDestination(back, nav)(this, it) })
        // gameId is a path segment, so it must still appear in the route for it to match. Optional
        // runnerId and mode default to 0, for example "game-zone/7?mode=2" gives gameId 7,
        // runnerId 0, mode 2.
        composable("game-zone/{gameId}?runnerId={runnerId}&mode={mode}", arguments = listOf(
                navArgument("gameId") { type = NavType.IntType; defaultValue = 0 },
                navArgument("runnerId") { type = NavType.IntType; defaultValue = 0 },
                navArgument("mode") { type = NavType.IntType; defaultValue = 0 },
            ), content = { LuyiRootGameZoneDestination(back, nav)(this, it) })
        composable("wallet", content = { LuyiRootWalletDestination(back, nav)(this, it) })
        composable("recharge", content = { RechargeRouteContent(back, nav)(this, it) })
        composable("withdraw", content = { WithdrawRouteContent(back, nav, context)(this, it) })
        composable("withdraw/records", content = { WithdrawRecordsRouteContent(back)(this, it) })
        composable("bill", content = { BillRouteContent(back)(this, it) })
        composable("pay-password", content = { PayPasswordRouteContent(back)(this, it) })
        composable("credit", content = { CreditRouteContent(back)(this, it) })
        composable("club", content = { ClubHomeRouteContent(back, nav)(this, it) })
        composable("club/workbench", content = { ClubWorkbenchRouteContent(back, nav)(this, it) })
        composable("club/qr-login", content = { ClubQrLoginRouteContent(back)(this, it) })
        // ticket is an optional String; if it is omitted, the destination reads an empty string
        // instead of null.
        composable("pc/qr-login?ticket={ticket}", arguments = listOf(
                navArgument("ticket") { type = NavType.StringType; defaultValue = "" },
            ), content = { PcQrLoginDestination(back, nav)(this, it) })
        composable("recommend/clubs", content = { RecommendClubsDestination(back, nav)(this, it) })
        composable("recommend/runners", content = { RecommendRunnersDestination(back, nav)(this, it) })
        // id is declared as an Int with no default, so the path value must parse as an integer and
        // cannot be omitted.
        composable("club/{id}", arguments = listOf(
                navArgument("id") { type = NavType.IntType },
            ), content = { ClubDetailDestination(back, nav)(this, it) })
        composable("club/{id}/channel", arguments = listOf(
                navArgument("id") { type = NavType.IntType },
            ), content = { ClubChannelDestination(back)(this, it) })
        // runnerId sits in the path, so its default of 0 does not make the segment optional in the
        // route pattern; both id and runnerId are read as Int.
        composable("club/{id}/dm/{runnerId}", arguments = listOf(
                navArgument("id") { type = NavType.IntType },
                navArgument("runnerId") { type = NavType.IntType; defaultValue = 0 },
            ), content = { ClubDmDestination(back)(this, it) })
        composable("merchant", content = { MerchantDestination(back)(this, it) })
        composable("im", content = { ImConversationsDestination(back, nav)(this, it) })
        // convNo is a required String path segment, while title is an optional query argument that
        // falls back to an empty string.
        composable("im/{convNo}?title={title}", arguments = listOf(
                navArgument("convNo") { type = NavType.StringType },
                navArgument("title") { type = NavType.StringType; defaultValue = "" },
            ), content = { ImChatDestination(back)(this, it) })
        // This route and the club chat route below take integer ids, with the kind of chat to open
        // chosen by the path prefix.
        composable("im/open/order/{orderId}", arguments = listOf(
                navArgument("orderId") { type = NavType.IntType },
            ), content = { OrderChatDestination(back)(this, it) })
        composable("im/open/club/{clubId}", arguments = listOf(
                navArgument("clubId") { type = NavType.IntType },
            ), content = { ClubChatDestination(back)(this, it) })
        composable("messages", content = { MessageDestination(back, nav)(this, it) })
        composable("notifications", content = { NotificationCenterDestination(back, nav)(this, it) })
        composable("interaction", content = { InteractionDestination(back)(this, it) })
        composable("service-hub", content = { ServiceHubDestination(back, nav)(this, it) })
        composable("service", content = { ServiceChatDestination(back, nav)(this, it) })
        composable("vip-service", content = { VipServiceDestination(back, nav)(this, it) })
        composable("smart-service", content = { SmartServiceDestination(back, nav)(this, it) })
        composable("runner/workbench", content = { RunnerWorkbenchDestination(back, nav)(this, it) })
        // The tab name arrives as a String and is given to the destination unchanged; the bare
        // "runner/workbench" route is registered separately above.
        composable("runner/workbench/{tab}", arguments = listOf(
                navArgument("tab") { type = NavType.StringType },
            ), content = { RunnerWorkbenchTabDestination(back, nav)(this, it) })
        // From here several destination classes are called through a Render method rather than
        // invoked directly, but each one still receives the same receiver and back stack entry.
        composable("runner/profile", content = { RunnerProfileRoute(back, nav).Render(this, it) })
        composable("runner/deposit", content = { DepositRoute(back).Render(this, it) })
        composable("runner/certs", content = { GameCertRoute(back).Render(this, it) })
        composable("member", content = { MemberRoute(back, nav, context).Render(this, it) })
        composable("member/accept", content = { AcceptMemberRoute(back, nav).Render(this, it) })
        composable("member/publish", content = { PublishMemberRoute(back, nav).Render(this, it) })
        composable("member/rules", content = { MemberRulesRoute(back).Render(this, it) })
        composable("member/orders", content = { MemberOrdersRoute(back).Render(this, it) })
        composable("coupons", content = { CouponsRoute(back).Render(this, it) })
        composable("benefit-cards", content = { BenefitCardsRoute(back).Render(this, it) })
        composable("activities", content = { ActivityListRoute(back, nav).Render(this, it) })
        // The activity id is undeclared and so is read as a String, unlike the Int club ids above.
        composable("activity/{id}", content = { ActivityDetailRoute(back)(this, it) })
        composable("trade-guide", content = { TradeGuideRoute(back)(this, it) })
        // Settings is one of the few destinations besides the shell given the coroutine scope,
        // alongside nav and context.
        composable("settings", content = { SettingsRoute(back, nav, context, scope)(this, it) })
        composable("cache-clean", content = { CacheCleanRoute(back)(this, it) })
        composable("account-security", content = { AccountSecurityContent(back, nav, context)(this, it) })
        composable("pay-settings", content = { PaySettingsContent(back, nav, context)(this, it) })
        composable("wallet-agreement", content = { WalletAgreementContent(back)(this, it) })
        composable("ad-push", content = { AdPushContent(back)(this, it) })
        composable("qualifications", content = { QualificationsContent(back)(this, it) })
        composable("privacy-brief", content = { PrivacyBriefContent(back, nav)(this, it) })
        composable("app-permissions", content = { AppPermissionsContent(back)(this, it) })
        composable("personal-info-list", content = { PersonalInfoListContent(back)(this, it) })
        composable("third-party-share", content = { ThirdPartyShareContent(back)(this, it) })
        composable("personal-info-manage", content = { PersonalInfoManageContent(back, nav)(this, it) })
        composable("open-source", content = { OpenSourceRoute(back)(this, it) })
        composable("minor-protection", content = { MinorProtectionRoute(back)(this, it) })
        composable("realname", content = { RealnameRoute(back, nav)(this, it) })
        // disputeId here and orderId on the next route are undeclared path arguments, so both are
        // Strings in the entry's arguments.
        composable("dispute/{disputeId}", content = { DisputeRoute(back)(this, it) })
        composable("review/{orderId}", content = { ReviewRoute(back, nav)(this, it) })
        composable("search", content = { SearchRoute(back, nav)(this, it) })
        composable("help", content = { HelpRoute(back, nav)(this, it) })
        composable("help/fee", content = { HelpFeeRoute(back)(this, it) })
        composable("my-data", content = { MyDataRoute(back)(this, it) })
        composable("welfare", content = { WelfareRouteContent(back)(this, it) })
        composable("legal/agreement", content = { LegalAgreementRouteContent(back, nav)(this, it) })
        composable("legal/privacy", content = { LegalPrivacyRouteContent(back)(this, it) })
        // The esportsman and profile ids are likewise String path arguments with no defaults.
        composable("esportsman/{id}", content = { EsportsmanRouteContent(back, nav)(this, it) })
        composable("profile/{id}", content = { ProfileHomeRouteContent(back, nav)(this, it) })
        composable("profile-edit", content = { ProfileEditRouteContent(back, nav)(this, it) })
        composable("following", content = { FollowingRouteContent(back, nav)(this, it) })
            }
        }
        // The start route follows the login flag read at the top: "shell" when true, otherwise
        // "login".
        NavHost(nav, if (loggedIn) "shell" else "login", builder = builder)
    }
}
