/*
 * Supplies the body of the main shell destination: it registers a QR scanner, turns scan results
 * into navigation, and hands MainShell one callback per feature, most of which simply navigate to
 * a fixed or `Routes`-built route on the shared `nav` controller. A scan starts from `onScan` and
 * comes back through the launcher's result callback, which picks a route from the scanned text.
 * Logout runs three steps in order: it unbinds the push alias, fires the server logout in
 * `coroutineScope` with any failure swallowed by `runCatching`, and navigates to "login" right
 * away without waiting for that call, popping "shell" inclusively so Back cannot return to it.
 */
package com.jalralio.esports

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.push.PushManager
import com.jalralio.esports.ui.common.SquareCaptureActivity
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.shell.MainShell
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns a lambda with the receiver and parameter type of a composable destination body rather
 * than drawing UI itself. The launcher inside is therefore remembered per composition of that
 * entry, and `context` and `coroutineScope` must outlive it.
 */
internal fun MainNavContent(
    nav: NavHostController,
    context: Context,
    coroutineScope: CoroutineScope,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
                        val scanLauncher = rememberLauncherForActivityResult(ScanContract()) { result ->
                            val raw = result.contents?.trim().orEmpty()
                            // A scanned login URL carries the ticket as a query parameter
                            val ticket = if (raw.contains("ticket=")) {
                                // Takes the text after the first "ticket=" up to the next "&", or
                                // to the end if there is none; for example "…?ticket=abc&x=1"
                                // gives "abc". Without "ticket=", the whole trimmed text is used
                                // as the ticket.
                                raw.substringAfter("ticket=").substringBefore("&").trim()
                            } else raw
                            // The first matching branch wins, so the keyword checks on `raw` take
                            // priority over the length check on `ticket`. A cancelled scan has
                            // null contents, which become an empty string, match no branch and do
                            // nothing.
                            when {
                                // Both keywords lead to the same PC login screen, carrying the
                                // extracted ticket or, when there is no "ticket=", the whole
                                // scanned text.
                                raw.contains("windows-login") || raw.contains("pc-login") ->
                                    nav.navigate(Routes.pcQrLogin(ticket))
                                // The club login route takes no argument, so any ticket in the
                                // scan is dropped.
                                raw.contains("club-login") -> nav.navigate("club/qr-login")
                                // Text with no known keyword is still taken as a PC login ticket
                                // when it is exactly 32 characters long, whether it was extracted
                                // from a "ticket=" parameter or scanned as a bare code.
                                ticket.length == 32 -> nav.navigate(Routes.pcQrLogin(ticket))
                                // Any other non-blank scan only shows a toast and does not
                                // navigate.
                                raw.isNotBlank() -> context.toast("无法识别的二维码")
                            }
                        }
                        MainShell(
                                    onLogout = {
                                        PushManager.unbindAlias(context)
                                        coroutineScope.launch { runCatching { ApiClient.service.logout() } }
                                        nav.navigate("login") { popUpTo("shell") { inclusive = true } }
                                    },
                                    onOrderDetail = { nav.navigate(Routes.orderDetail(it)) },
                                    onBoardDetail = { nav.navigate(Routes.boardDetail(it)) },
                                    onSearch = { nav.navigate("search") },
                                    onPublish = { nav.navigate(Routes.publish(it)) },
                                    onGames = { nav.navigate("games") },
                                    onGameZone = { nav.navigate(Routes.gameZone(it)) },
                                    onWallet = { nav.navigate("wallet") },
                                    onMember = { nav.navigate("member") },
                                    onMemberAccept = { nav.navigate("member/accept") },
                                    onMemberPublish = { nav.navigate("member/publish") },
                                    onSettings = { nav.navigate("settings") },
                                    onClub = { nav.navigate("club") },
                                    onClubWorkbench = { nav.navigate("club/workbench") },
                                    onUpgradeNotice = { context.toast("功能升级维护中，敬请期待") },
                                    onCoupons = { nav.navigate("coupons") },
                                    onBenefitCards = { nav.navigate("benefit-cards") },
                                    onActivities = { nav.navigate("activities") },
                                    onRecommendClubs = { nav.navigate("recommend/clubs") },
                                    onRecommendRunners = { nav.navigate("recommend/runners") },
                                    onClubDetail = { nav.navigate("club/$it") },
                                    onEsportsmanDetail = { nav.navigate("esportsman/$it") },
                                    onScan = {
                                        scanLauncher.launch(
                                            ScanOptions().apply {
                                                // Limits decoding to QR codes, so other barcode
                                                // types never reach the result callback.
                                                setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                                                setPrompt("将电脑端登录二维码放入框内")
                                                // Turns off the scanner's beep on a successful read.
                                                setBeepEnabled(false)
                                                // Uses the app's own capture activity in place of
                                                // the library's default scanner screen.
                                                setCaptureActivity(SquareCaptureActivity::class.java)
                                            }
                                        )
                                    },
                                    onTradeGuide = { nav.navigate("trade-guide") },
                                    onImClubChat = { nav.navigate(Routes.imClubChat(it)) },
                                    onDmChat = { clubId, userId -> nav.navigate("club/$clubId/dm/$userId") },
                                    onService = { nav.navigate("service") },
                                    onVipService = { nav.navigate("vip-service") },
                                    onSmartService = { nav.navigate("smart-service") },
                                    onRunnerWorkbench = { nav.navigate("runner/workbench") },
                                    onHelp = { nav.navigate("help") },
                                    onMyData = { nav.navigate("my-data") },
                                    onWelfare = { nav.navigate("welfare") },
                                    onProfileHome = { nav.navigate(Routes.profileHome(it)) },
                                    onRecharge = { nav.navigate("recharge") },
                                    onWithdraw = { nav.navigate("withdraw") },
                                    onCredit = { nav.navigate("credit") },
                                    onMerchant = { nav.navigate("merchant") },
                                )
}
