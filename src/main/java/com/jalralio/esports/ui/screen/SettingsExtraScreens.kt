/*
 * Builds the account-and-security and payment-settings Compose screens, with both driven by the
 * same SettingsExtraViewModel. Each screen calls model.load() and then model.loadBindStatus() when
 * it enters composition, and calls loadBindStatus() again on every ON_RESUME. It shows model.flash
 * as a toast and then clears it. Rows are grouped into white rounded cards under grey group
 * titles. A row click sets a remembered flag, and the matching dialog is drawn after the page; it
 * clears the flag on dismiss or confirm. The "save login info" switch lives in the private
 * "luyi_settings" SharedPreferences and defaults to on.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.GhostButton
import com.jalralio.esports.ui.common.GlassDialog
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/* ============================================================
   账号与安全 + 支付设置
   ============================================================ */

private const val PREF_SETTINGS = "luyi_settings"
/**
 * Reads "save_login_info" from the private settings prefs and returns true when the key was never
 * written, so a fresh install starts with the switch on.
 */
private fun readSaveLogin(ctx: Context): Boolean =
    ctx.getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE)
        .getBoolean("save_login_info", true)

/**
 * Writes the flag with apply(), which updates the in-memory prefs at once and writes to disk
 * later, so a readSaveLogin right after already sees the new value. The key string must match the
 * one readSaveLogin uses.
 */
internal fun writeSaveLogin(ctx: Context, v: Boolean) {
    ctx.getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE)
        .edit().putBoolean("save_login_info", v).apply()
}

/** 列表行：标题 + 可选值(灰) + 可选箭头(右) + 底部细分割线。可整行 clickable。 */
@Composable
internal fun ExtraRow(
    title: String, value: String = "",
    valueColor: Color = LuyiColor.textSecondary,
    titleColor: Color = LuyiColor.text,
    showArrow: Boolean = true, hideDivider: Boolean = false,
    disabled: Boolean = false,
    onClick: () -> Unit
) {
    // The row and its divider are stacked so the divider spans the card under the whole row.
    Column {
        Row(
            Modifier.fillMaxWidth().clickable { onClick() }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title takes all leftover width, which pushes the value and arrow to the right
            // edge.
            // A disabled row keeps its click (it only explains why) but greys out its title.
            Text(title, color = if (disabled) LuyiColor.textFaint else titleColor, fontSize = 15.sp, modifier = Modifier.weight(1f))
            // A blank or whitespace-only value is not drawn at all, so its 4dp padding disappears
            // too.
            if (value.isNotBlank()) Text(value, color = valueColor, fontSize = 13.sp,
                modifier = Modifier.padding(end = 4.dp))
            if (showArrow) Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null,
                Modifier.size(18.dp), tint = LuyiColor.textFaint)
        }
        // The divider starts 16dp in so it lines up with the title text. The last row of a card
        // passes hideDivider so no line sits against the card's rounded bottom.
        if (!hideDivider) HorizontalDivider(
            thickness = 0.6.dp, color = LuyiColor.line,
            modifier = Modifier.padding(start = 16.dp)
        )
    }
}

/**
 * Group label placed between cards: a 14dp gap above and 8dp below separate it from the previous
 * and next card.
 */
@Composable
private fun ExtraGroupTitle(text: String) {
    Spacer(Modifier.height(14.dp))
    Text(text, color = LuyiColor.textSecondary, fontSize = 13.sp,
        modifier = Modifier.padding(start = 4.dp, bottom = 8.dp))
}

/**
 * Wraps rows in a white card. clip comes before background so the white fill follows the rounded
 * corners; in the other order the corners would paint square.
 */
@Composable
private fun ExtraCard(content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(LuyiDimen.radiusLg))
            .background(LuyiColor.white)
    ) { content() }
}

/* ===================== 账号与安全 ===================== */

@Composable
fun AccountSecurityScreen(
    onBack: () -> Unit,
    onRealname: () -> Unit = {},
    onCancelAccount: () -> Unit = {},
    onBindDouyin: () -> Unit = {},
    onBindWechat: () -> Unit = {},
    model: SettingsExtraViewModel = viewModel()
) {
    val ctx = LocalContext.current
    // Kept as MutableState objects rather than delegated, so the child row composables can both
    // read and flip them.
    val showPhoneForm = remember { mutableStateOf(false) }
    val showPasswordForm = remember { mutableStateOf(false) }
    val realnameDialog = remember { mutableStateOf(false) }
    // The same realnameDialog object is also handed to AccountSecurityRealnameRows, so both that
    // child and this screen write one shared flag.
    var showRealnameDialog by realnameDialog
    val deviceDialog = remember { mutableStateOf(false) }
    var showDeviceDialog by deviceDialog
    // The unbind flags are only set by the bind rows below and only cleared by their dialogs.
    var showUnbindDouyin by remember { mutableStateOf(false) }
    var showUnbindWechat by remember { mutableStateOf(false) }
    // 默认开启，状态保存在 SharedPreferences
    val saveLogin = remember { mutableStateOf(readSaveLogin(ctx)) }

    // Keyed on Unit, so it runs once when the screen enters composition and not on later
    // recompositions.
    LaunchedEffect(Unit) {
        model.load()
        model.loadBindStatus()
    }
    // Keyed on the flash value, so each new non-null message restarts the effect, shows one toast
    // and resets to null. The restart caused by null is skipped by let. The same message sent
    // again still shows, because the key passes through null in between.
    LaunchedEffect(model.flash) {
        model.flash?.let { ctx.toast(it); model.flash = null }
    }
    // 回到前台时刷新绑定状态
    val lifecycleOwner = androidx.lifecycle.compose.LocalLifecycleOwner.current
    // Adding the observer while the lifecycle is already resumed replays ON_RESUME, so
    // loadBindStatus can also run on entry next to the LaunchedEffect call. onDispose removes the
    // observer, so a new lifecycleOwner gets a fresh one and the old owner keeps no reference to
    // the model.
    DisposableEffect(lifecycleOwner) {
        val o = androidx.lifecycle.LifecycleEventObserver { _, e ->
            if (e == androidx.lifecycle.Lifecycle.Event.ON_RESUME) model.loadBindStatus()
        }
        lifecycleOwner.lifecycle.addObserver(o)
        onDispose { lifecycleOwner.lifecycle.removeObserver(o) }
    }

    // 换头像：系统照片选择 → 上传
    val pickAvatar = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) model.uploadAvatar(ctx, uri)
    }

    LuyiPage(title = "账号与安全", onBack = onBack) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp)
        ) {
            // Loading is checked before error, so a retry that sets loading shows the spinner even
            // while an old error is still set.
            when {
                model.loading -> LoadingBox()
                // model.error is read again here, so the fallback gives ErrorBox a non-null
                // String. The retry reloads only the profile, not the bind status.
                model.error != null -> ErrorBox(model.error ?: "加载失败") { model.load() }
                else -> {
                    Spacer(Modifier.height(14.dp))
                    // 头像（单独一组，点击从相册换头像）
                    ExtraCard {
                        // Opens the system photo picker limited to images. If the picker is
                        // cancelled the launcher returns a null uri and nothing is uploaded.
                        ExtraRow("头像", "") { pickAvatar.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
                    }
                    Spacer(Modifier.height(12.dp))
                    // 实名认证 + 手机号 + 密码；手机号、密码表单在行下方展开
                    ExtraCard {
                        // The forms open inside the card right under their rows. Hiding one drops
                        // the typed text, because its remembered state leaves composition.
                        AccountSecurityRealnameRows(model, onRealname, realnameDialog, showPhoneForm, showPasswordForm)
                    }
                    ExtraGroupTitle("登录管理")
                    ExtraCard {
                        // Gets the device-dialog flag and the saveLogin state, so the device rows
                        // can open the dialog below and change the stored switch.
                        AccountSecurityDeviceRows(model, deviceDialog, ctx, saveLogin)
                    }
                    ExtraGroupTitle("第三方账号绑定")
                    ExtraCard {
                        // 已绑定时弹出解绑确认，否则去绑定
                        ExtraRow("抖音", if (model.douyinBound) "已绑定" else "未绑定") {
                            if (model.douyinBound) showUnbindDouyin = true else onBindDouyin()
                        }
                        ExtraRow("微信", if (model.wechatBound) "已绑定" else "未绑定", hideDivider = true) {
                            if (model.wechatBound) showUnbindWechat = true else onBindWechat()
                        }
                    }
                    ExtraGroupTitle("登录保护")
                    ExtraCard {
                        // Sends the opposite of the current value. A null profile or a null flag
                        // counts as off, so a tap then asks to turn protection on.
                        ExtraRow(
                            "登录保护", if (model.me?.loginProtectOn == true) "已开启" else "已关闭", showArrow = false,
                        ) { model.setLoginProtect(model.me?.loginProtectOn != true) }
                        // Does not cancel the account right away. It first opens the real-name
                        // dialog, and only that dialog's confirm button calls onCancelAccount.
                        ExtraRow("注销账号", "", hideDivider = true) {
                            showRealnameDialog = true
                        }
                    }
                    Spacer(Modifier.height(26.dp))
                }
            }
        }
    }

    // Dialogs sit outside LuyiPage, so they show whatever the load state is. Confirm is off while
    // model.busy, so a second unbind can't start mid-request.
    if (showUnbindDouyin) {
        GlassDialog(
            visible = true, onDismiss = { showUnbindDouyin = false },
            title = "解绑抖音",
            content = unbindDouyinConfirmText,
            cancelText = "取消", confirmText = "确认解绑", confirmColor = LuyiColor.danger,
            confirmEnabled = !model.busy,
            onConfirm = { showUnbindDouyin = false; model.unbindDouyin("login") }
        )
    }

    if (showUnbindWechat) {
        GlassDialog(
            visible = true, onDismiss = { showUnbindWechat = false },
            title = "解绑微信",
            content = unbindWechatConfirmText,
            cancelText = "取消", confirmText = "确认解绑", confirmColor = LuyiColor.danger,
            confirmEnabled = !model.busy,
            onConfirm = { showUnbindWechat = false; model.unbindWechat() }
        )
    }

    if (showRealnameDialog) {
        // Both masked fields fall back to "—" when null or blank.
        val mm = model.me
        GlassDialog(
            visible = true, onDismiss = { showRealnameDialog = false }, title = "实名认证",
            cancelText = "知道了", confirmText = "前往注销账号", confirmColor = LuyiColor.danger,
            onConfirm = { showRealnameDialog = false; onCancelAccount() }
        ) {
            Column {
                Text("姓名：${mm?.real_name_masked?.takeIf { it.isNotBlank() } ?: "—"}",
                    color = LuyiColor.text, fontSize = 14.sp)
                Spacer(Modifier.height(6.dp))
                Text("证件：${mm?.id_card_masked?.takeIf { it.isNotBlank() } ?: "—"}",
                    color = LuyiColor.text, fontSize = 14.sp)
                Spacer(Modifier.height(12.dp))
                Text(
                    "实名认证信息用于身份核验与合规履约，认证后不可修改。如需撤销实名授权，请前往「注销账号」。",
                    color = LuyiColor.textSecondary, fontSize = 12.sp, lineHeight = 18.sp
                )
            }
        }
    }

    // Only opened through deviceDialog by the device rows. The list scrolls inside a 420dp cap, so
    // a long device list can't push the button off screen.
    if (showDeviceDialog) {
        GlassDialog(
            visible = true,
            onDismiss = { showDeviceDialog = false },
            title = "登录设备管理",
            confirmText = "知道了"
        ) {
            Column(
                Modifier.fillMaxWidth().heightIn(max = 420.dp).verticalScroll(rememberScrollState())
            ) {
                // Checked in order: loading, then error, then an empty list with an explanation,
                // and only then the rows.
                when {
                    model.devicesLoading -> Text("正在加载…", color = LuyiColor.text2, fontSize = 13.sp)
                    model.devicesError != null -> Text(model.devicesError ?: "加载失败", color = LuyiColor.danger, fontSize = 13.sp)
                    model.devices.isEmpty() -> Text(
                        "暂无其他登录设备。\n\nApp 登录后会自动登记设备，你可以在本页把不再使用的设备退出登录，退出后该设备需重新登录才能使用。",
                        color = LuyiColor.text2, fontSize = 13.sp, lineHeight = 20.sp
                    )
                    else -> {
                        // Dividers go only between items: with 3 devices, i = 0 and 1 get one and
                        // i = 2 (lastIndex) does not.
                        model.devices.forEachIndexed { i, d ->
                            LoginDeviceRow(
                                item = d,
                                busy = model.busy,
                                onExit = { model.revokeLoginDevice(d.id) }
                            )
                            if (i < model.devices.lastIndex) {
                                HorizontalDivider(color = LuyiColor.line)
                            }
                        }
                        Spacer(Modifier.height(10.dp))
                        Text(
                            "退出后该设备上的登录状态会立即失效，需重新登录才能继续使用。",
                            color = LuyiColor.textFaint,
                            fontSize = 11.sp,
                            lineHeight = 17.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * One device entry. It shows the name, a "本机" badge for the current device, a details line and the
 * last login time. The exit link is omitted for the current device, so this list can't sign out
 * the phone in use.
 */
@Composable
private fun LoginDeviceRow(
    item: LoginDeviceItem,
    busy: Boolean,
    onExit: () -> Unit
) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(item.deviceName, color = LuyiColor.text, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                if (item.isCurrent) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "本机",
                        color = LuyiColor.primary, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.clip(RoundedCornerShape(4.dp))
                            .background(LuyiColor.primarySoft)
                            .padding(horizontal = 5.dp, vertical = 1.dp)
                    )
                }
            }
            Spacer(Modifier.height(3.dp))
            // Joins the non-blank parts with " · ". For platform "ANDROID", systemVersion "14" and
            // appVersion "2.1" this gives "Android · 14 · v2.1". "v" is added only when appVersion
            // is set, and if all parts are blank the line is empty.
            val sub = listOf(
                platformText(item.platform),
                item.systemVersion,
                if (item.appVersion.isNotBlank()) "v" + item.appVersion else ""
            ).filter { it.isNotBlank() }.joinToString(" · ")
            Text(sub, color = LuyiColor.textSecondary, fontSize = 11.sp)
            if (item.loginAt.isNotBlank()) {
                Spacer(Modifier.height(2.dp))
                // take(16) keeps at most the first 16 characters of loginAt; shorter strings are
                // shown whole.
                Text("最近登录 ${item.loginAt.take(16)}", color = LuyiColor.textFaint, fontSize = 11.sp)
            }
        }
        // While busy the link turns faint and clickable is disabled, so taps are ignored rather
        // than queued.
        if (!item.isCurrent) {
            Text(
                "退出",
                color = if (busy) LuyiColor.textFaint else LuyiColor.danger,
                fontSize = 12.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.clip(RoundedCornerShape(6.dp))
                    .clickable(enabled = !busy) { onExit() }
                    .padding(horizontal = 10.dp, vertical = 5.dp)
            )
        }
    }
}

/**
 * Matches case-insensitively. An unknown platform is shown exactly as received, keeping its
 * casing, and "" stays "" so the caller's blank filter drops it.
 */
private fun platformText(p: String): String = when (p.lowercase()) {
    "android" -> "Android"
    "ios" -> "iOS"
    "h5", "web" -> "网页"
    "" -> ""
    else -> p
}

/**
 * The phone and code text lives in this composable's remembered state, so it resets whenever the
 * form leaves composition. Both values are trimmed before they reach the model, and onDone is
 * passed through for the model to call.
 */
@Composable
internal fun PhoneChangeForm(model: SettingsExtraViewModel, onDone: () -> Unit) {
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    Column(Modifier.padding(start = 16.dp, end = 16.dp, bottom = 14.dp)) {
        LuyiField(phone, { phone = it }, "新手机号", keyboardType = KeyboardType.Phone)
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) {
                // Keeps digits only and at most 6, so pasting "12a3456789" leaves "123456".
                LuyiField(code, { code = it.filter(Char::isDigit).take(6) },
                    "短信验证码", keyboardType = KeyboardType.Number)
            }
            Spacer(Modifier.width(10.dp))
            // While the countdown runs, the label shows the seconds left and the button stays
            // disabled. It is also disabled during any busy request.
            GhostButton(
                if (model.counting) "${model.countdown}s 后重发" else "获取验证码",
                enabled = !model.counting && !model.busy
            ) { model.sendPhoneCode(phone.trim()) }
        }
        Spacer(Modifier.height(12.dp))
        PrimaryButton("确认换绑", loading = model.busy) {
            model.changePhone(phone.trim(), code.trim(), onDone)
        }
    }
}

/**
 * Passes all three values to changePassword untrimmed. This form checks nothing itself, not the
 * 6-20 length in the hint and not that pwd equals confirm.
 */
@Composable
internal fun PasswordChangeForm(model: SettingsExtraViewModel, onDone: () -> Unit) {
    var current by remember { mutableStateOf("") }
    var pwd by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    Column(Modifier.padding(start = 16.dp, end = 16.dp, bottom = 14.dp)) {
        LuyiField(current, { current = it }, "当前密码（首次设置可留空）",
            keyboardType = KeyboardType.Password)
        Spacer(Modifier.height(10.dp))
        LuyiField(pwd, { pwd = it }, "新密码（6-20 位）", keyboardType = KeyboardType.Password)
        Spacer(Modifier.height(10.dp))
        LuyiField(confirm, { confirm = it }, "确认新密码", keyboardType = KeyboardType.Password)
        Spacer(Modifier.height(12.dp))
        PrimaryButton("确认修改", loading = model.busy) {
            model.changePassword(current, pwd, confirm, onDone)
        }
    }
}

/* ===================== 支付设置 ===================== */

@Composable
fun PaySettingsScreen(
    onBack: () -> Unit,
    onPayPassword: () -> Unit = {},
    onBindAccount: (channel: String) -> Unit = {},
    onWalletAgreement: () -> Unit = {},
    model: SettingsExtraViewModel = viewModel()
) {
    val ctx = LocalContext.current
    // Kept as a state object so PaySettingsAccountRows can open the unbind dialog below by setting
    // it.
    val showUnbindDouyinPayState = remember { mutableStateOf(false) }
    var showUnbindDouyinPay by showUnbindDouyinPayState

    LaunchedEffect(Unit) {
        model.load()
        model.loadBindStatus()
    }
    LaunchedEffect(model.flash) {
        model.flash?.let { ctx.toast(it); model.flash = null }
    }
    // 回到前台时刷新绑定状态
    val lifecycleOwner = androidx.lifecycle.compose.LocalLifecycleOwner.current
    // The last expression of a DisposableEffect must be its dispose result. The value
    // PaySettingsLifecycleDisposer returns is therefore what runs when the effect leaves
    // composition.
    DisposableEffect(lifecycleOwner) {
        val o = androidx.lifecycle.LifecycleEventObserver { _, e ->
            if (e == androidx.lifecycle.Lifecycle.Event.ON_RESUME) model.loadBindStatus()
        }
        lifecycleOwner.lifecycle.addObserver(o)
        PaySettingsLifecycleDisposer(lifecycleOwner, o)
    }

    LuyiPage(title = "支付设置", onBack = onBack) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
            when {
                model.loading -> LoadingBox()
                model.error != null -> ErrorBox(model.error ?: "加载失败") { model.load() }
                else -> {
                    Spacer(Modifier.height(14.dp))
                    ExtraCard {
                        // Each of these helpers returns a composable lambda, and the trailing ()
                        // calls it inside the card.
                        PaySettingsSecurityRows(ctx, model, onPayPassword)()
                    }
                    ExtraGroupTitle("绑定账号（用途提现）")
                    ExtraCard {
                        // The channel string sent to onBindAccount is "douyin" or "alipay".
                        PaySettingsAccountRows(model, onBindAccount, ctx, showUnbindDouyinPayState)()
                    }
                    // The agreement row gets the context as well as onWalletAgreement.
                    ExtraGroupTitle("其他")
                    ExtraCard {
                        PaySettingsAgreementRow(onWalletAgreement, ctx)()
                    }
                    Spacer(Modifier.height(26.dp))
                }
            }
        }
    }

    // Same flow as the account screen's Douyin dialog, except it passes "pay", so only the payout
    // binding is dropped. Confirm is disabled while busy.
    if (showUnbindDouyinPay) {
        GlassDialog(
            visible = true, onDismiss = { showUnbindDouyinPay = false },
            title = "解绑抖音收款账号",
            content = { Text("解绑后提现流程将不可用，如需收款请重新绑定，确认解绑？", color = LuyiColor.text, fontSize = 14.sp) },
            cancelText = "取消", confirmText = "确认解绑", confirmColor = LuyiColor.danger,
            confirmEnabled = !model.busy,
            onConfirm = { showUnbindDouyinPay = false; model.unbindDouyin("pay") }
        )
    }

}
