/*
 * Renders the phone-side screen that confirms a desktop sign-in from a scanned QR ticket, driven
 * entirely by a PcQrLoginViewModel whose fields scanned, done, busy, flash and the device details
 * pick which card is shown. The ticket goes to the view model once through a keyed effect. Toasts
 * and the delayed completion callback run in LaunchedEffect blocks, so they fire after composition
 * and not during it. The private helpers below supply the translucent card, divider and
 * label/value row drawn over a fixed diagonal gradient.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import kotlinx.coroutines.delay

/**
 * Three stops of the page background; Brush.linearGradient with no offsets runs from the top-left
 * corner to the bottom-right one.
 */
private val GlassBgTop = Color(0xFF101C33)
private val GlassBgMid = Color(0xFF123A63)
private val GlassBgBottom = Color(0xFF0E5C86)
/**
 * Translucent whites in 0xAARRGGBB form, where the leading byte is alpha, so these tint the
 * gradient behind them instead of hiding it.
 */
private val GlassFill = Color(0x1FFFFFFF)
private val GlassStroke = Color(0x47FFFFFF)
/**
 * Internal rather than private, so other files in the module can reuse this muted text color.
 */
internal val GlassTextMuted = Color(0xB3FFFFFF)

/**
 * 扫电脑端登录二维码后的确认界面。
 *
 * 流程：
 * 1. [ticket] 非空且尚未扫描/完成时，[LaunchedEffect] 调用 [PcQrLoginViewModel.onScanned]；
 *    [PcQrLoginViewModel.flash] 以 Toast 展示后清空。
 * 2. Scanned → 展示设备/位置/IP/时间，用户点确认 → [PcQrLoginViewModel.confirm]。
 * 3. Done → 1.2s 后调用 [onDone]。
 */
@Composable
fun PcQrLoginScreen(
    ticket: String,
    onBack: () -> Unit,
    onDone: () -> Unit = {},
) {
    // viewModel() scopes the instance to the nearest ViewModelStoreOwner, so its state outlives
    // recomposition and re-entry into composition; the guards in the next effect rely on that.
    val vm: PcQrLoginViewModel = viewModel()
    val context = LocalContext.current

    // Keyed on ticket, so this reruns when the screen re-enters composition or the ticket changes;
    // the scanned/done checks stop a second onScanned once the flow has advanced. A blank ticket
    // is never sent, which leaves the screen on the fallback card.
    LaunchedEffect(ticket) { if (ticket.isNotBlank() && !vm.scanned && !vm.done) vm.onScanned(ticket) }
    // Reading flash into a local makes it the effect key, so each new message relaunches the
    // effect below.
    val flash = vm.flash
    // Clearing flash after the toast matters: if it stayed set, posting the same text again would
    // not change the key and no second toast would appear. Setting it to null relaunches the
    // effect once, and that run does nothing.
    LaunchedEffect(flash) { vm.flash?.let { toast(context, it); vm.flash = null } }
    // When done turns true this waits 1200 ms before calling onDone; if the screen leaves
    // composition first, the coroutine is cancelled and this call is skipped.
    LaunchedEffect(vm.done) { if (vm.done) { delay(1200); onDone() } }

    Box(Modifier.fillMaxSize()) {
        // Box children draw in order, so the gradient sits at the back, then the two circles, then
        // the content column.
        Box(
            Modifier.fillMaxSize().background(
                Brush.linearGradient(listOf(GlassBgTop, GlassBgMid, GlassBgBottom)),
            ),
        )
        // The negative y offset pushes part of this circle past the top edge, so only part of it
        // shows.
        Box(Modifier.size(280.dp).offset(x = 190.dp, y = (-70).dp).clip(CircleShape).background(Color(0x26FFFFFF)))
        Box(Modifier.size(220.dp).align(Alignment.BottomStart).offset(x = (-70).dp, y = 60.dp).clip(CircleShape).background(Color(0x1AFFFFFF)))

        Column(Modifier.fillMaxSize()) {
            // statusBarsPadding comes before height, so the bar's total height is the status-bar
            // inset plus 50 dp and its content sits below the inset.
            Row(
                Modifier.fillMaxWidth().statusBarsPadding().height(50.dp).padding(horizontal = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Clipping before clickable keeps the touch ripple inside the circle.
                Box(Modifier.size(44.dp).clip(CircleShape).clickable(onClick = onBack), contentAlignment = Alignment.Center) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = Color.White)
                }
                Text("登录确认", Modifier.weight(1f), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }

            // weight(1f) gives the scrolling area all the height left under the top bar, and
            // padding after verticalScroll applies inside the scrolled content.
            Column(
                Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())
                    .padding(horizontal = 22.dp),
            ) {
                Spacer(Modifier.height(24.dp))
                Text("扫码登录电脑版", fontSize = 22.sp, fontWeight = FontWeight.Black, color = Color.White)
                Spacer(Modifier.height(6.dp))
                Text("确认后，电脑端将获得你的账号登录态", fontSize = 13.sp, color = GlassTextMuted)
                Spacer(Modifier.height(22.dp))

                // done is checked first, so the completed card wins if scanned is also still true.
                when {
                    vm.done -> GlassCard {
                        Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("已确认登录", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.White)
                            Spacer(Modifier.height(10.dp))
                            Text("电脑端即将自动登录", fontSize = 12.sp, color = GlassTextMuted)
                            Spacer(Modifier.height(18.dp))
                            // Lets the user leave without waiting for the delayed callback.
                            TextButton(onClick = onDone) { Text("完成", color = Color.White) }
                        }
                    }
                    vm.scanned -> GlassCard {
                        // Remembered with vm and context as keys, so the click lambda keeps the
                        // same identity while busy flips and is rebuilt only if either key
                        // changes. When the toast lambda runs is decided inside confirm.
                        val onConfirmClick: () -> Unit = remember(vm, context) {
                            { vm.confirm { toast(context, "已确认，电脑端即将自动登录") } }
                        }
                        Column(Modifier.fillMaxWidth().padding(20.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(
                                    Modifier.size(44.dp).clip(RoundedCornerShape(13.dp))
                                        .background(Color(0x33FFFFFF))
                                        .border(1.dp, GlassStroke, RoundedCornerShape(13.dp)),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Icon(Icons.Filled.Computer, null, Modifier.size(22.dp), tint = Color.White)
                                }
                                Spacer(Modifier.width(12.dp))
                                Column {
                                    Text("Windows 客户端登录", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.White)
                                    Text("请确认是你在登录", fontSize = 12.sp, color = GlassTextMuted)
                                }
                            }
                            Spacer(Modifier.height(16.dp))
                            GlassDivider()
                            Spacer(Modifier.height(12.dp))
                            // ifBlank also catches whitespace-only text; an empty device string,
                            // for example, shows 未知设备.
                            GlassInfoRow("设备", vm.device.ifBlank { "未知设备" })
                            GlassInfoRow("归属地", vm.location.ifBlank { "未知位置" })
                            GlassInfoRow("IP", vm.ip.ifBlank { "-" })
                            GlassInfoRow("发起时间", vm.loginAt.ifBlank { "-" })
                            Spacer(Modifier.height(20.dp))
                            Row(
                                Modifier,
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                TextButton(
                                    onClick = onBack,
                                    modifier = Modifier.weight(1f).height(46.dp),
                                    shape = RoundedCornerShape(23.dp),
                                ) { Text("取消", color = Color.White) }
                                // Disabling while busy blocks repeat confirms during a request,
                                // and the label switches to the in-progress text.
                                Button(
                                    modifier = Modifier.weight(1f).height(46.dp),
                                    onClick = onConfirmClick,
                                    enabled = !vm.busy,
                                    shape = RoundedCornerShape(23.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = LuyiColor.primary),
                                ) { Text(if (vm.busy) "确认中…" else "确认登录", fontWeight = FontWeight.Bold) }
                            }
                        }
                    }
                    else -> GlassCard {
                        Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            // This branch covers both the wait for onScanned to finish (busy true)
                            // and a ticket that was neither scanned nor is still loading, shown as
                            // invalid or expired.
                            Text(
                                if (vm.busy) "正在识别二维码…" else "二维码无效或已过期",
                                fontSize = 15.sp, color = Color.White, fontWeight = FontWeight.Medium,
                            )
                            Spacer(Modifier.height(10.dp))
                            Text("请在电脑端点「刷新二维码」后重新扫码", fontSize = 12.sp, color = GlassTextMuted)
                            Spacer(Modifier.height(18.dp))
                            TextButton(
                                onClick = onBack,
                                modifier = Modifier.height(44.dp),
                                shape = RoundedCornerShape(22.dp),
                            ) { Text("返回", color = Color.White) }
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))
                // Shown under every card, whatever the view model state.
                Text(
                    "确认登录后，电脑端将获得你的账号登录态（30 天有效），可在「设置 → 登录设备管理」中随时退出该设备，退出后该设备会立即下线。",
                    fontSize = 12.sp, color = GlassTextMuted, lineHeight = 18.sp,
                )
                Spacer(Modifier.height(28.dp))
            }
        }
    }
}

@Composable
private fun GlassCard(content: @Composable () -> Unit) {
    // Clipping before background keeps the fill inside the rounded corners, and the border reuses
    // the same shape so the outline matches it.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(GlassFill)
            .border(1.dp, GlassStroke, RoundedCornerShape(22.dp)),
    ) {
        // A 1 dp highlight along the top edge that fades to transparent at both ends. content() is
        // drawn after it in the same Box, so content that reaches the top edge covers it.
        Box(
            Modifier.fillMaxWidth().height(1.dp).background(
                Brush.horizontalGradient(listOf(Color(0x00FFFFFF), Color(0x66FFFFFF), Color(0x00FFFFFF))),
            ),
        )
        content()
    }
}

@Composable
private fun GlassDivider() {
    Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0x2EFFFFFF)))
}

@Composable
private fun GlassInfoRow(label: String, value: String) {
    // The fixed 72 dp label width lines up the values of every row in one column; Top alignment
    // keeps a wrapped value level with its label.
    Row(Modifier.fillMaxWidth().padding(vertical = 7.dp), verticalAlignment = Alignment.Top) {
        Text(label, Modifier.width(72.dp), color = GlassTextMuted, fontSize = 13.sp)
        Text(value, color = Color.White, fontSize = 13.sp)
    }
}
