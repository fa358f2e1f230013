/*
 * Renders the app's settings page as a scrolling list of grouped cards, and opens the matching
 * system settings screens. Account-dependent subtitles read `vm.me`, which stays null until
 * `vm.load()` fills it. Any message placed in `vm.flash` is shown as a toast and then cleared.
 * Most rows only call the navigation lambdas passed in by the caller. Logout, account closure and
 * the about text each sit behind a `GlassDialog` whose visibility is a local boolean; confirming
 * logout or closure hands `onLogout` to the view model as a callback. `SettingRow` draws each row,
 * and `GroupTitle` and `GroupCard` frame each group.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.FamilyRestroom
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PermDataSetting
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.update.AppUpdateManager
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.GlassDialog
import com.jalralio.esports.ui.common.GlassDialogDefaultText
import com.jalralio.esports.ui.common.LuyiTopBar
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * 设置页：分组卡片列表；退出登录 / 注销账号经确认弹窗执行。
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onRealname: () -> Unit = {},
    onSettingsExtra: () -> Unit = {},
    onLogout: () -> Unit = {},
    onOpenAgreement: () -> Unit = {},
    onOpenPrivacy: () -> Unit = {},
    onOpenHelp: () -> Unit = {},
    onOpenService: () -> Unit = {},
    onAccountSecurity: () -> Unit = {},
    onPaySettings: () -> Unit = {},
    onAdPush: () -> Unit = {},
    onQualifications: () -> Unit = {},
    onPrivacyBrief: () -> Unit = {},
    onAppPermissions: () -> Unit = {},
    onPersonalInfoList: () -> Unit = {},
    onThirdPartyShare: () -> Unit = {},
    onPersonalInfoManage: () -> Unit = {},
    onOpenSource: () -> Unit = {},
    onMinorProtection: () -> Unit = {},
    onCacheClean: () -> Unit = {},
    vm: SettingsViewModel = viewModel(),
) {
    val context = LocalContext.current
    // These three flags are local `remember` state, so they reset when the screen leaves
    // composition; each one decides whether its dialog below is composed at all.
    var showLogoutDialog by remember { mutableStateOf(false) }
    var showCloseDialog by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }

    // Keyed on `Unit`, this runs once when the screen enters composition, not on every
    // recomposition; it runs again only if the screen is removed and shown anew.
    LaunchedEffect(Unit) { vm.load() }
    // The effect is keyed on the message, so each new non-null value restarts it. Clearing it to
    // null restarts it once more, and that pass does nothing. Because of the reset, setting the
    // same text twice in a row still shows two toasts.
    LaunchedEffect(vm.flash) {
        vm.flash?.let { toast(context, it); vm.flash = null }
    }

    Column(modifier = Modifier.fillMaxSize().background(LuyiColor.bg)) {
        LuyiTopBar("设置", onBack)

        Column(
            modifier = Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())
                .padding(horizontal = 12.dp),
        ) {
            // ── 账号 ─────────────────────────────────────────────────────
            GroupTitle("账号")
            GroupCard {
                // While `me` is null or the nickname is missing, this passes "", and `SettingRow`
                // skips blank subtitles, so only the title and arrow show.
                SettingRow(
                    Icons.Filled.AccountCircle, "账号与安全",
                    vm.me?.nickname ?: "",
                    onClick = onAccountSecurity,
                )
                // The `== true` check treats a null `me` the same as false, so before loading
                // finishes this row reads 未认证 in the warning colour.
                SettingRow(
                    Icons.Filled.VerifiedUser, "实名认证",
                    if (vm.me?.isRealnamed == true) "已认证" else "未认证",
                    subtitleColor = if (vm.me?.isRealnamed == true) LuyiColor.success else LuyiColor.warning,
                    onClick = onRealname,
                )
                // The last row of each card sets `hideDivider` so no separator line is drawn
                // against the card's rounded bottom edge.
                SettingRow(
                    Icons.Filled.Payments, "支付设置",
                    if (vm.me?.has_pay_password == true) "已设置" else "未设置",
                    subtitleColor = if (vm.me?.has_pay_password == true) LuyiColor.textSecondary else LuyiColor.warning,
                    hideDivider = true,
                    onClick = onPaySettings,
                )
            }

            // ── 通用 ─────────────────────────────────────────────────────
            GroupTitle("通用")
            // Unlike the other rows, the notification and permission rows do not navigate in-app;
            // they launch system settings through the private helpers at the end of the file.
            GroupCard {
                // 跳到系统的应用通知设置
                SettingRow(
                    Icons.Filled.Notifications, "通知设置",
                    "系统设置",
                    onClick = {
                        openAppNotificationSettings(context)
                    },
                )
                SettingRow(
                    Icons.Filled.CleaningServices, "清理缓存", "可分类清理",
                    onClick = onCacheClean,
                )
                SettingRow(
                    Icons.Filled.Shield, "系统权限", "去管理",
                    hideDivider = true,
                    onClick = { openAppDetailSettings(context) },
                )
            }

            // ── 未成年人保护 ─────────────────────────────────────────────
            GroupTitle("未成年人保护")
            GroupCard {
                SettingRow(
                    Icons.Filled.FamilyRestroom, "未成年人保护",
                    if (vm.me?.minorModeOn == true) "已开启" else "未开启",
                    subtitleColor = if (vm.me?.minorModeOn == true) LuyiColor.primary else LuyiColor.textFaint,
                    hideDivider = true,
                    onClick = onMinorProtection,
                )
            }

            // ── 关于 ─────────────────────────────────────────────────────
            GroupTitle("关于")
            GroupCard {
                SettingRow(Icons.Filled.Description, "用户协议", onClick = onOpenAgreement)
                SettingRow(Icons.Filled.Lock, "隐私政策", onClick = onOpenPrivacy)
                SettingRow(Icons.Filled.Security, "隐私政策简明版", onClick = onPrivacyBrief)
                SettingRow(Icons.Filled.HelpOutline, "帮助与反馈", onClick = onOpenHelp)
                SettingRow(Icons.Filled.Feedback, "投诉与建议", onClick = onOpenService)
                SettingRow(Icons.Filled.Campaign, "个性化推送与服务", onClick = onAdPush)
                SettingRow(Icons.Filled.VerifiedUser, "资质证照", onClick = onQualifications)
                SettingRow(Icons.Filled.PermDataSetting, "应用权限", onClick = onAppPermissions)
                SettingRow(Icons.Filled.Assignment, "个人信息收集清单", onClick = onPersonalInfoList)
                SettingRow(Icons.Filled.Share, "第三方信息共享清单", onClick = onThirdPartyShare)
                SettingRow(Icons.Filled.ManageAccounts, "个人信息管理", onClick = onPersonalInfoManage)
                SettingRow(Icons.Filled.Code, "开源软件声明", onClick = onOpenSource)
                // The update check is handed only the `Context`; how its result is presented is up
                // to `AppUpdateManager`.
                SettingRow(Icons.Filled.SystemUpdate, "检查更新", onClick = {
                    AppUpdateManager.checkManual(context)
                })
                // The same version text is hard-coded here, in the footer and in the about dialog,
                // so a version change must edit all three.
                SettingRow(
                    Icons.Filled.Info, "关于鹿奕电竞", "v1.0.2",
                    onClick = { showAbout = true },
                )
                // 注销账号：放在「关于」卡片底部，标题用危险色
                SettingRow(
                    Icons.Filled.DeleteForever, "注销账号",
                    titleColor = LuyiColor.danger,
                    showArrow = false,
                    hideDivider = true,
                    onClick = { showCloseDialog = true },
                )
            }

            // ── 退出登录：独立卡片
            Spacer(Modifier.height(10.dp))
            // Logout gets a card of its own, with a 10dp spacer above it instead of a
            // `GroupTitle`.
            GroupCard {
                SettingRow(
                    Icons.Filled.Logout, "退出登录",
                    titleColor = LuyiColor.warning,
                    showArrow = false,
                    hideDivider = true,
                    onClick = { showLogoutDialog = true },
                )
            }

            Spacer(Modifier.height(22.dp))
            Text(
                "鹿奕电竞 version1.0.2", color = LuyiColor.textFaint, fontSize = 12.sp,
                textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth(),
            )
            BottomSpacer(26)
        }
    }

    // The dialogs are composed after the page `Column`, and presence is controlled by the `if`, so
    // `visible` is always true. Dismissing clears the flag, and the dialog then drops out of
    // composition.
    if (showLogoutDialog) {
        // `onConfirm` clears the flag before calling `vm.logout`, so the dialog closes at once
        // rather than waiting for the view model to invoke the callback.
        GlassDialog(
            visible = true,
            onDismiss = { showLogoutDialog = false },
            title = "退出登录",
            confirmText = "退出",
            confirmColor = LuyiColor.danger,
            onConfirm = { showLogoutDialog = false; vm.logout { onLogout() } },
            cancelText = "取消",
        ) {
            GlassDialogDefaultText(
                "确认要退出当前账号吗？退出后将返回登录页，可再次登录该账号或切换其他账号。",
            )
        }
    }
    if (showCloseDialog) {
        // Account closure mirrors logout: the flag is cleared first, then `vm.closeAccount`
        // receives the same `onLogout` callback, so both paths exit through one caller-supplied
        // route.
        GlassDialog(
            visible = true,
            onDismiss = { showCloseDialog = false },
            title = "注销账号",
            confirmText = "确认注销",
            confirmColor = LuyiColor.danger,
            onConfirm = { showCloseDialog = false; vm.closeAccount { onLogout() } },
            cancelText = "取消",
        ) {
            GlassDialogDefaultText(
                "注销后，您将永久失去此账号的所有内容，包括德币余额、优惠券、实名信息等。\n此待享账号将被申请注销，注销期间无法使用此账号操作，亦不能再登录本应用。\n已申请注销的账号无法撤回！\n请您确认后重启APP。",
            )
        }
    }
    if (showAbout) {
        // The about dialog passes only `confirmText` and no `onConfirm` or cancel text, and it is
        // closed through `onDismiss` by clearing `showAbout`.
        GlassDialog(
            visible = true,
            onDismiss = { showAbout = false },
            title = "关于鹿奕电竞",
            confirmText = "知道了",
        ) {
            GlassDialogDefaultText(
                "version1.0.2\n\n" +
                    "鹿奕电竞是一款基于公平/公开/公正的原则，致力于为赛事、通子推出自行研发的综合赛事运营管理系统，公平、高效、安全、优质的i旅程新体验平台。" +
                    "是一款专注于大量观赛、高频互动、多样产品、连接商家与用户的i旅程游戏文化平台。" +
                    "您的平台。您的专属权益平台。您的订展行程平台。" +
                    "期待您一同参与至此，和我们一起开启i旅程。",
            )
        }
    }
}

@Composable
private fun GroupTitle(title: String) {
    // The spacer sits inside the title, so every group, including the first, gets 14dp of space
    // above its heading.
    Spacer(Modifier.height(14.dp))
    Text(
        title,
        color = LuyiColor.textSecondary,
        fontSize = 13.sp,
        modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
    )
}

@Composable
private fun GroupCard(content: @Composable () -> Unit) {
    // `clip` comes before `background`, so both the white fill and the children's drawing,
    // including row press ripples, stay inside the rounded corners.
    Column(
        modifier = Modifier.fillMaxWidth()
            // 圆角卡片，裁剪内部各行
            .clip(RoundedCornerShape(LuyiDimen.radiusLg))
            .background(LuyiColor.white),
    ) { content() }
}

@Composable
internal fun SettingRow(
    icon: ImageVector,
    title: String,
    subtitle: String = "",
    subtitleColor: Color = LuyiColor.textSecondary,
    titleColor: Color = LuyiColor.text,
    showArrow: Boolean = true,
    hideDivider: Boolean = false,
    onClick: () -> Unit,
) {
    Column {
        // `clickable` is applied before `padding`, so the whole padded row is the touch target and
        // ripple area, not just its content.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, null, tint = LuyiColor.text, modifier = Modifier.size(21.dp))
            Spacer(Modifier.width(13.dp))
            // `weight(1f)` lets the title take all leftover width, which pushes the subtitle and
            // arrow to the row's right edge.
            Text(title, color = titleColor, fontSize = 15.sp, modifier = Modifier.weight(1f))
            // A blank subtitle, such as the empty nickname fallback, is left out entirely instead
            // of drawing an empty `Text`.
            if (subtitle.isNotBlank()) {
                Text(subtitle, color = subtitleColor, fontSize = 13.sp, modifier = Modifier.padding(end = 4.dp))
            }
            // Rows that perform an action rather than open a page, such as logout and account
            // closure, pass `showArrow = false`.
            if (showArrow) {
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight, null,
                    tint = LuyiColor.textFaint, modifier = Modifier.size(18.dp),
                )
            }
        }
        // The 50dp start inset equals 16dp row padding + 21dp icon + 13dp spacer, so the divider
        // begins exactly under the title text. Changing any of those sizes needs this value
        // updated to match.
        if (!hideDivider) {
            // 分割线从图标之后开始
            Box(Modifier.padding(start = 50.dp).fillMaxWidth().height(0.6.dp).background(LuyiColor.line))
        }
    }
}

/**
 * 跳到系统级「应用通知设置」。
 *  - Android O+ 走 ACTION_APP_NOTIFICATION_SETTINGS
 *  - 老版本退化到 APPLICATION_DETAILS_SETTINGS（带 package uri）
 *  跳转失败时 toast 提示。
 */
private fun openAppNotificationSettings(context: Context) {
    // `runCatching` absorbs any exception from building or starting the intent, for example when
    // no activity handles it, and turns it into a toast instead of a crash.
    runCatching {
        // `VERSION_CODES.O` is API 26, the first level with the per-app notification settings
        // action and the `EXTRA_APP_PACKAGE` extra.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            }
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", context.packageName, null)
            }
        }
        // `FLAG_ACTIVITY_NEW_TASK` lets `startActivity` work even when the given context is not an
        // Activity; from an Activity it opens the settings screen in a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }.onFailure {
        toast(context, "无法打开系统设置，请手动前往「设置 → 应用 → 鹿奕电竞」")
    }
}

/** 跳到 App 详情页，管理系统权限 */
private fun openAppDetailSettings(context: Context) {
    // This uses the same package URI and new-task flag as the pre-O branch above. It also has its
    // own `runCatching`, but the failure toast is shorter and names no settings path.
    runCatching {
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }.onFailure {
        toast(context, "无法打开系统设置")
    }
}
