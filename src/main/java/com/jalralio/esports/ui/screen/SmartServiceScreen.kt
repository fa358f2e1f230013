/*
 * Shows a customer-service chat page driven by SmartServiceViewModel. On entry it runs check(),
 * then picks a view from the view model's checking, available and error state: a spinner, an error
 * with retry, a fallback that points to human service, or the chat itself. The chat is a reversed
 * LazyColumn of ServiceBubble rows above ChatInputBar, and TypingBubble is added while vm.sending
 * is true. The typed text lives in local state and is cleared only through the callback handed to
 * vm.send. Each message placed in vm.flash is shown once as a toast and then reset to null.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.ChatInputBar
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor

/**
 * 智能客服对话页。
 *
 * 进入即探测智能客服是否可用：可用则进入多轮对话，
 * 不可用则整页提示并引导去人工客服。
 */
@Composable
fun SmartServiceScreen(onBack: () -> Unit, onOpenService: () -> Unit) {
    val vm: SmartServiceViewModel = viewModel()
    val ctx = LocalContext.current
    val density = LocalDensity.current
    var input by remember { mutableStateOf("") }
    val listState = rememberLazyListState()

    // 键盘是否展开 —— 决定输入条要不要补导航栏内距
    val imeVisible = WindowInsets.ime.getBottom(density) > 0

    // The Unit key runs the probe once each time the screen enters composition, not on every
    // recomposition; later retries go through the ErrorBox callback.
    LaunchedEffect(Unit) { vm.check() }
    // Keyed on flash, so each new non-null value toasts once. Resetting it to null reruns the
    // effect with nothing to show, and lets an identical later message toast again.
    LaunchedEffect(vm.flash) { vm.flash?.let { toast(ctx, it); vm.flash = null } }
    // 键盘弹出时滚到最新消息（reverseLayout 下第 0 项在底部）
    LaunchedEffect(imeVisible) {
        // Under reverseLayout, index 0 is the bottom slot, so this shows the typing bubble while
        // sending and otherwise the first entry of vm.messages.
        if (imeVisible && vm.messages.isNotEmpty()) {
            listState.animateScrollToItem(0)
        }
    }

    LuyiPage(
        title = "智能客服",
        onBack = onBack,
        trailing = {
            if (vm.available) MiniTextButton("人工", onClick = onOpenService)
        },
        false,
    ) {
        // checking is tested first, so a probe in progress hides both the error view and the chat,
        // even if available is still true from an earlier check.
        when {
            // 探测中
            vm.checking -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { LoadingBox() }

            // 未接通：有错误时显示 ErrorBox（可重试）；否则引导去人工客服
            !vm.available -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // Both reads of vm.error happen in one composition pass, so the !! sees the same
                // value that passed the null test; !! is needed because a mutable property cannot
                // be smart-cast.
                if (vm.error != null) {
                    ErrorBox(vm.error!!) { vm.check() }
                } else {
                    EmptyBox(
                        hint = "智能客服暂时不可用，请稍后再试",
                        cta = "联系人工客服",
                        onCta = onOpenService,
                    )
                }
            }

            else -> Column(Modifier.fillMaxSize()) {
                // 列表占满输入条以上的剩余高度；reverseLayout 让第 0 项贴底
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(vertical = 10.dp),
                        reverseLayout = true,
                    ) {
                        // Declared before the messages, so the indicator takes index 0 and sits at
                        // the very bottom, below the list's first message.
                        if (vm.sending) item { TypingBubble() }
                        // No key is given, so the lazy list tracks rows by position only.
                        items(vm.messages) { msg -> ServiceBubble(msg) }
                    }
                }

                // The input and the send state both come from here, and ChatInputBar gets
                // vm.sending so it can reflect a send in progress.
                ChatInputBar(
                    value = input,
                    onValueChange = { input = it },
                    sending = vm.sending,
                    placeholder = "问问小弈…",
                    onSend = { vm.send(input) { input = "" } },
                    // 键盘收起时补导航栏内距
                    modifier = if (!imeVisible) Modifier.navigationBarsPadding() else Modifier,
                )
            }
        }
    }
}

// ========= 气泡 =========

@Composable
internal fun ServiceBubble(msg: ServiceMsg) {
    // Messages with me set align right on the primary colour with white text; the others align
    // left after an avatar, on a white bubble.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp),
        horizontalArrangement = if (msg.me) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        if (!msg.me) {
            ServiceAvatar()
            Spacer(Modifier.width(8.dp))
        }
        Box(
            modifier = Modifier
                .widthIn(max = 270.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (msg.me) LuyiColor.primary else LuyiColor.white)
                .padding(horizontal = 12.dp, vertical = 9.dp),
        ) {
            Text(msg.text, color = if (msg.me) Color.White else LuyiColor.text, fontSize = 15.sp)
        }
    }
}

@Composable
internal fun TypingBubble() {
    // Copies the incoming-bubble layout but centres the avatar vertically and leaves out the width
    // cap, since its text is fixed and short.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ServiceAvatar()
        Spacer(Modifier.width(8.dp))
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(LuyiColor.white)
                .padding(horizontal = 12.dp, vertical = 9.dp),
        ) {
            Text("小弈正在输入…", color = LuyiColor.textSecondary, fontSize = 14.sp)
        }
    }
}

@Composable
private fun ServiceAvatar() {
    // A 34dp tinted circle with one centred glyph, shared by incoming messages and the typing
    // indicator so both line up in the left column.
    Box(
        modifier = Modifier.size(34.dp).clip(CircleShape).background(LuyiColor.primarySoft),
        contentAlignment = Alignment.Center,
    ) {
        Text("弈", color = LuyiColor.primary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
