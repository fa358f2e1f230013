package com.jalralio.esports

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.compose.rememberNavController
import com.jalralio.esports.core.auth.NumberAuthManager
import com.jalralio.esports.core.im.ImClient
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.LoginData
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.str
import com.jalralio.esports.core.notice.PopupNoticeManager
import com.jalralio.esports.core.update.AppUpdateManager
import com.jalralio.esports.push.DeepLink
import com.jalralio.esports.push.PushManager
import com.jalralio.esports.share.ShareManager
import com.jalralio.esports.ui.common.AlipayAuth
import com.jalralio.esports.ui.common.DeerGrassProgress
import com.jalralio.esports.ui.common.DouyinAuth
import com.jalralio.esports.ui.common.GlassDialog
import com.jalralio.esports.ui.common.WechatAuth
import com.jalralio.esports.ui.common.findHostActivity
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.screen.LocalLuyiNavigate
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiTheme
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The app's only Activity: attaches [TokenStore], hands every intent to [DeepLink] (a U-Link
 * entry URI to [ShareManager] first) and shows [LuyiRoot] inside the app theme.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TokenStore.attach(this)
        accept(intent)
        setContent { LuyiTheme { LuyiRoot() } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        accept(intent)
    }

    private fun accept(intent: Intent?) {
        val uri = intent?.data
        if (uri == null || !ShareManager.handleIncomingUri(this, uri)) DeepLink.accept(intent)
    }
}

// ── 支付宝绑定（auth_code）───
private suspend fun bindAlipayByCode(code: String) = ApiClient.service.alipayBindByCode(jsonBody("auth_code" to code))

// 支付宝授权信息
private suspend fun fetchAlipayAuthInfo() = ApiClient.service.alipayAuthInfo(jsonBody())

// ── 微信绑定（code）───
private suspend fun bindWechatByCode(code: String) = ApiClient.service.wechatAppBind(jsonBody("code" to code))

// ── 第三方授权绑定：抖音收款 / 抖音登录 ───
// 抖音授权回调（purpose 缺省为 pay 收款账号，login 为抖音登录绑定）
private suspend fun bindDouyinByCode(code: String, purpose: String?) =
    ApiClient.service.douyinBindByCode(jsonBody("code" to code, "purpose" to (purpose ?: "pay")))

/**
 * Any purpose other than "login", including null, counts as the payout-account binding, which
 * matches the "pay" default sent to the server.
 */
private suspend fun Activity.bindDouyinAccount(purpose: String?, code: String) {
    try {
        apiCall { bindDouyinByCode(code, purpose) }
        toast(if (purpose == "login") "抖音绑定成功" else "抖音收款账号绑定成功")
    } catch (e: Exception) { toast(e.message ?: "绑定失败") }
}

// 微信绑定（上报授权 code）
private suspend fun Context.bindWechatAccount(code: String) {
    // Failures are shown as a toast and not rethrown; an exception with no message falls back to a
    // fixed text.
    try {
        apiCall { bindWechatByCode(code) }
        toast("微信绑定成功")
    } catch (e: Exception) { toast(e.message ?: "微信绑定失败") }
}

/** Protocol page URLs. */
const val URL_AGREEMENT = "https://app.example/h5/#/pages/customer/agreement"
const val URL_PRIVACY = "https://app.example/h5/#/pages/customer/privacy"

/** Open an http(s)/deep link in the system browser. */
fun openUrl(context: Context, url: String) {
    // A blank URL is ignored without any toast.
    if (url.isBlank()) return
    val uri = runCatching { Uri.parse(url) }.getOrNull()
    if (uri == null) {
        toast(context, "链接无效，无法打开")
        return
    }
    runCatching {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. If no app
        // can handle the intent, the user gets a toast instead of a crash.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.onFailure {
        toast(context, "未能打开链接，请确认设备已安装浏览器")
    }
}

/** First-launch step machine — explicit Int so the branch reads linearly. */
private const val STEP_CHECKING = 0
private const val STEP_CONSENT = 1
private const val STEP_READY = 2

/** App root: first-launch splash, then (if needed) the consent dialog, then main navigation. */
@Composable
private fun LuyiRoot() {
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // One-time launch: resolve consent, then bring up the SDKs, then enter the app.
    val stepState = remember { mutableIntStateOf(STEP_CHECKING) }
    var step by stepState
    val loggedInState = remember { mutableStateOf(false) }
    var loggedIn by loggedInState
    val prefNoticeState = remember { mutableStateOf(false) }
    var prefNotice by prefNoticeState

    // Hides the push preference notice and remembers that it has been seen.
    val closePrefNotice: () -> Unit = {
        prefNotice = false
        scope.launch { TokenStore.setPushPrefNoticeSeen(true) }
    }

    LaunchedEffect(Unit) {
        val agreed = TokenStore.privacyAgreed()
        // Login state is read before the consent check, so it is already set when the consent path
        // is taken.
        loggedIn = TokenStore.token().isNotEmpty()
        // This effect is keyed on Unit, so it runs once per entry into the root. On the consent
        // path none of the SDKs below are started here, and the step stays at STEP_CONSENT until
        // onAgree moves it on.
        if (!agreed) {
            step = STEP_CONSENT
            return@LaunchedEffect
        }
        // SDKs are only initialized once the user has accepted the privacy policy.
        PushManager.init(context)
        NumberAuthManager.init(context)
        ShareManager.init(context)
        // Check app updates in the background now that SDKs are up.
        AppUpdateManager.autoCheck(context)
        PopupNoticeManager.autoCheck()
        // Start the IM connection.
        ImClient.start()
        // Not logged in: nothing more to set up.
        if (!loggedIn) { step = STEP_READY; return@LaunchedEffect }
        // Already logged in: bind this device's push alias so pushes reach this userId.
        PushManager.bindAlias(context, TokenStore.userId())
        // The push preference notice is only ever raised for a signed-in user, right after the
        // alias bind.
        prefNotice = !TokenStore.pushPrefNoticeSeen()
        step = STEP_READY
    }

    when (step) {
        STEP_CHECKING -> {
            // Splash while the consent state is read.
            Surface(Modifier.fillMaxSize()) { splashContent() }
        }
        STEP_CONSENT -> {
            // Rejecting finishes the task only when the context is an Activity. Otherwise the
            // dialog stays up.
            PrivacyDialog(
                onAgree = {
                    scope.launch { luyiRootPrivacyInit(context, stepState) }
                },
                onReject = {
                    // User declined: exit the app.
                    (context as? android.app.Activity)?.finishAffinity()
                },
                onOpenAgreement = { openUrl(context, URL_AGREEMENT) },
                onOpenPrivacy = { openUrl(context, URL_PRIVACY) },
            )
        }
        else -> {
            // Watch for IM kick notifications: clear the session and return to login.
            val kicked = ImClient.kicked
            // Keyed on the kick value, so each new kick runs this once. A relaunch with no kick
            // stops at the null check.
            LaunchedEffect(kicked) {
                val msg = kicked ?: return@LaunchedEffect
                // Drop this alias so the signed-out device stops receiving pushes.
                PushManager.unbindAlias(context)
                TokenStore.clear()
                ImClient.stop()
                toast(context, msg)
                // Removing "shell" inclusively means back cannot return to signed-in screens after
                // a kick.
                navController.navigate("login") { popUpTo("shell") { inclusive = true } }
                // Cleared last: clearing the key re-keys this effect, which would cancel it at its
                // next suspension before the logout finished.
                ImClient.clearKick()
            }

            // Screens navigate through this local instead of holding the controller.
            CompositionLocalProvider(
                LocalLuyiNavigate provides { route -> navController.navigate(route) },
            ) {
                LuyiNavGraph(
                    nav = navController,
                    scope = scope,
                    context = context,
                    back = { navController.popBackStack() },
                    loggedInDelegate = loggedInState,
                    prefNoticeDelegate = prefNoticeState,
                )()
            }
            // Handle a pending deep link: either a plain route or a Douyin login callback.
            val pendingLink = DeepLink.pendingLink
            LaunchedEffect(pendingLink) {
                // The link is taken through consume() rather than the observed value, so each link
                // is handled at most once.
                val raw = DeepLink.consume() ?: return@LaunchedEffect
                // An unknown route is dropped silently. launchSingleTop keeps a repeated link from
                // stacking the same destination.
                if (!DeepLink.isLoginLink(raw)) {
                    DeepLink.routeOf(raw)?.let { route ->
                        navController.navigate(route) { launchSingleTop = true }
                    }
                    return@LaunchedEffect
                }
                val q = DeepLink.queryOf(raw)
                val ticket = q["ticket"] ?: ""
                // A login link must carry douyin=ok and a non-empty ticket. "bind" means the
                // Douyin account has no phone number, and any other outcome shows the server's msg
                // or a generic failure.
                if (q["douyin"] != "ok" || ticket.isEmpty()) {
                    if (q["douyin"] == "bind") {
                        toast(context, "该抖音号尚未绑定手机号，请用手机号登录")
                    } else {
                        toast(context, q["msg"]?.takeIf { it.isNotBlank() } ?: "抖音授权失败，请重试")
                    }
                    return@LaunchedEffect
                }
                try {
                    val data: LoginData? = apiCall { douyinTicketExchange(ticket) }
                    // A null response or a missing token counts as a failed login. Nothing is
                    // saved in that case.
                    val token = data?.getRealToken() ?: ""
                    if (token.isEmpty()) {
                        toast(context, "登录失败：服务端未返回登录态")
                    } else {
                        // The token must be saved before bindAlias, because the alias comes from
                        // TokenStore.userId(). Popping "login" inclusively keeps back from
                        // returning to the login page.
                        TokenStore.save(token, data?.getUserRaw()?.toString())
                        PushManager.bindAlias(context, TokenStore.userId())
                        prefNotice = !TokenStore.pushPrefNoticeSeen()
                        navController.navigate("shell") { popUpTo("login") { inclusive = true } }
                    }
                } catch (e: Exception) {
                    toast(context, e.message ?: "抖音登录失败，请重试")
                }
            }
        }
    }

    // Overlay the update prompt whenever a new version has been detected.
    UpdateDialog()
    // The push preference notice waits until no update prompt is showing.
    if (AppUpdateManager.pending == null && prefNotice) {
        PrefNoticeDialog(
            onManage = {
                closePrefNotice()
                navController.navigate("ad-push")
            },
            onDismiss = closePrefNotice,
        )
    }
    // The announcement popup only shows when neither of the dialogs above is showing.
    if (AppUpdateManager.pending == null &&
        !prefNotice &&
        PopupNoticeManager.pending != null
    ) {
        PopupNoticeDialog()
    }
}

/**
 * Announcement popup for the pending notice; both the button and dismissal
 * call [PopupNoticeManager.dismiss].
 */
@Composable
private fun PopupNoticeDialog() {
    // Once the notice is dismissed and pending becomes null, this composes nothing.
    val n = PopupNoticeManager.pending ?: return
    GlassDialog(
        visible = true,
        onDismiss = { PopupNoticeManager.dismiss() },
        title = n.title,
        confirmText = "知道了",
        onConfirm = { PopupNoticeManager.dismiss() },
    ) {
        // Long announcement text scrolls within a capped height.
        Column(
            Modifier.fillMaxWidth().heightIn(max = 400.dp).verticalScroll(rememberScrollState()),
        ) {
            Text(n.content, color = LuyiColor.textSecondary, fontSize = 13.sp, lineHeight = 22.sp)
        }
    }
}

/** Notice about personalised push and services, with a shortcut to its management page. */
@Composable
private fun PrefNoticeDialog(onManage: () -> Unit, onDismiss: () -> Unit) {
    GlassDialog(
        visible = true,
        onDismiss = onDismiss,
        title = "个性化推送与服务",
        confirmText = "前往管理",
        onConfirm = onManage,
        cancelText = "知道了",
        onCancel = onDismiss,
    ) { prefNoticeContent() }
}

@Composable
private fun UpdateDialog() {
    val info = AppUpdateManager.pending ?: return
    val context = LocalContext.current
    val downloading = AppUpdateManager.downloading
    val progress = AppUpdateManager.progress

    // A forced update gets no cancel button. While downloading, the confirm button is disabled and
    // shows the progress, with negative values shown as 0%.
    GlassDialog(
        visible = true,
        onDismiss = { AppUpdateManager.dismiss() },
        title = "发现新版本 v${info.versionName}",
        !info.forceUpdate, // false for forced updates
        confirmText = if (downloading) "下载中 ${progress.coerceAtLeast(0)}%" else "立即更新",
        confirmEnabled = !downloading,
        onConfirm = { AppUpdateManager.startDownload(context) },
        cancelText = if (info.forceUpdate) null else "稍后再说",
    ) {
        Column(Modifier.fillMaxWidth()) {
            Text(
                text = if (info.forceUpdate) "本次为重要更新，更新后才能继续使用" else "有新的版本可用，是否现在更新？",
                color = LuyiColor.text2,
                fontSize = 13.sp,
            )
            // The changelog section appears only for a non-blank log. It scrolls within 180dp so a
            // long log cannot push the buttons off screen.
            if (info.updateLog.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                Text("更新内容", color = LuyiColor.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text(
                    info.updateLog,
                    color = LuyiColor.text2,
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                    modifier = Modifier.fillMaxWidth().heightIn(max = 180.dp).verticalScroll(rememberScrollState()),
                )
            }
            // A blank size text hides the size line entirely.
            val sizeText = AppUpdateManager.sizeText(info.fileSize)
            if (sizeText.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text("安装包大小：$sizeText", color = LuyiColor.textFaint, fontSize = 12.sp)
            }
            if (downloading) {
                Spacer(Modifier.height(12.dp))
                DeerGrassProgress(progress)
                Spacer(Modifier.height(6.dp))
                Text("正在下载，请保持网络畅通…", color = LuyiColor.textFaint, fontSize = 12.sp)
            }
        }
    }
}

/** Binds a WeChat account to the signed-in user through WeChat authorization. */
internal fun bindWechatAccount(context: Context) {
    // WeChat authorization needs an Activity. Any other context shows a toast and does nothing
    // more.
    val activity = context as? Activity ?: run {
        toast(context, "微信绑定暂不可用，请稍后重试")
        return
    }
    WechatAuth.login(activity) { code, cancelErr ->
        when {
            // An error or cancel message is shown as a toast. A blank code with no error ends
            // silently.
            cancelErr != null -> toast(context, cancelErr)
            // MainScope is not tied to any screen, so the bind keeps running even after the caller
            // leaves.
            !code.isNullOrBlank() -> MainScope().launch {
                context.bindWechatAccount(code)
            }
        }
    }
}

/**
 * Binds a payment account through the given channel ("douyin" or "alipay")
 * after the user authorizes it in the channel's SDK.
 */
internal fun bindPayAccount(context: Context, channel: String = "douyin", purpose: String? = null) {
    // The host Activity is looked up first, and the direct cast is only a fallback.
    val activity = context.findHostActivity() ?: (context as? Activity)
    if (activity == null) {
        toast(context, "当前页面不支持授权绑定")
        return
    }
    MainScope().launch {
        try {
            // Any channel other than "alipay", including the default, goes through Douyin.
            when (channel) {
                "alipay" -> {
                    // Backend-signed auth_info -> Alipay SDK auth -> auth code sent back to the backend.
                    val info = apiCall { fetchAlipayAuthInfo() }
                    val authInfo = str(info, "auth_info")
                    // Each Alipay step stops at its first failure: blank auth_info, an SDK error,
                    // or a blank auth code. The last of these ends without a toast.
                    if (authInfo.isBlank()) { toast(activity, "支付宝授权暂不可用，请稍后重试"); return@launch }
                    val (authCode, err) = AlipayAuth.auth(activity, authInfo)
                    if (err != null) { toast(activity, err); return@launch }
                    if (authCode.isNullOrBlank()) return@launch
                    apiCall { bindAlipayByCode(authCode) }
                    // The success toast appears only after bindAlipayByCode returns without throwing.
                    // Thrown errors fall to the catch below.
                    toast(activity, "支付宝绑定成功")
                }
                else -> {
                    // Douyin authorization returns a ticket that is then bound in the background.
                    DouyinAuth.login(activity) { ticket, err ->
                        when {
                            err != null -> toast(activity, err)
                            !ticket.isNullOrBlank() -> MainScope().launch { activity.bindDouyinAccount(purpose, ticket) }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            toast(activity, e.message ?: "绑定失败")
        }
    }
}

/** Privacy consent dialog; it cannot be dismissed by back press or outside taps. */
@Composable
private fun PrivacyDialog(
    onAgree: () -> Unit,
    onReject: () -> Unit,
    onOpenAgreement: () -> Unit,
    onOpenPrivacy: () -> Unit,
) {
    // With the empty dismiss handler and both dismiss flags off, only the two buttons can close
    // this dialog.
    AlertDialog(
        onDismissRequest = { /* 不可关闭 */ },
        confirmButton = {
            TextButton(onClick = onAgree) { agreeLabel() }
        },
        dismissButton = {
            TextButton(onClick = onReject) { rejectLabel() }
        },
        title = { privacyTitle() },
        text = {
            Column {
                Text(
                    text = "欢迎使用星野竞技。\n\n为保障账号与交易安全，我们会在你使用服务时收集必要的设备信息、手机号与订单信息；推送通知由「极光推送 SDK」提供、本机号码一键登录由「阿里云号码认证 SDK」提供，二者会读取设备标识与网络状态。相机/相册权限仅在你上传订单截图时使用，不会用于其他用途。\n\n请你阅读并同意以下条款后再开始使用：",
                    color = LuyiColor.text2,
                    fontSize = 13.sp,
                )
                Spacer(Modifier.height(6.dp))
                Row {
                    TextButton(onClick = onOpenAgreement) { agreementLabel() }
                    TextButton(onClick = onOpenPrivacy) { privacyLabel() }
                }
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        ),
    )
}

/** Splash shown while the consent state is read. */
@Composable
private fun splashContent() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

@Composable
private fun prefNoticeContent() {
    Text(
        "我们会根据你的使用情况提供个性化推送与服务，你可随时在「设置 → 个性化推送与服务」中管理或关闭。",
        color = LuyiColor.textSecondary,
        fontSize = 13.sp,
    )
}

@Composable
private fun privacyTitle() = Text("用户协议与隐私政策", fontWeight = FontWeight.Bold)

@Composable
private fun agreeLabel() = Text("同意")

@Composable
private fun rejectLabel() = Text("不同意并退出")

@Composable
private fun agreementLabel() = Text("《用户协议》")

@Composable
private fun privacyLabel() = Text("《隐私政策》")
