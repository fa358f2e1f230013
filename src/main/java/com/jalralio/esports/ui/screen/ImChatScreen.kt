/*
 * Hosts one chat conversation: it resolves a conversation number, opens it in ImClient, and shows
 * ImClient's messages with text or hold-to-talk voice input. When convNo is blank, the first load
 * calls imOpen with type and bizId and stores the returned conv_no in active, which every later
 * step reads. The member MutableState holders are shared with loadChannelMembers and the kick and
 * leave helpers, so their results reach the sheet. Changing active or leaving composition closes
 * the conversation in ImClient.
 */
package com.jalralio.esports.ui.screen

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.jalralio.esports.core.im.ImClient
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.Uploader
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.jsonBody
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.ChatInputBar
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * 聊天页（单聊 / 订单群 / 俱乐部群）。[convNo] 为空时按 [type] + [bizId] 打开（换会话号）。
 * 文字、图片、按住说话的语音；右上"成员"看成员、移除成员、退出群聊。
 */
@Composable
fun ImChatScreen(convNo: String, title: String, onBack: () -> Unit, type: String = "", bizId: Int = 0) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts as the passed convNo and is replaced by the server's conv_no when convNo is blank.
    var active by remember { mutableStateOf(convNo) }
    var chatTitle by remember { mutableStateOf(title) }
    var error by remember { mutableStateOf<String?>(null) }
    // Incrementing attempt reruns the open effect; the error box's retry does this.
    var attempt by remember { mutableIntStateOf(0) }
    val input = remember { mutableStateOf("") }
    val uploading = remember { mutableStateOf(false) }
    val voiceMode = remember { mutableStateOf(false) }
    val pressing = remember { mutableStateOf(false) }
    val membersOpen = remember { mutableStateOf(false) }
    val membersLoading = remember { mutableStateOf(false) }
    val members = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val canManage = remember { mutableStateOf(false) }
    val isOwner = remember { mutableStateOf(false) }
    val busyUid = remember { mutableIntStateOf(0) }
    // Maps each user id to a nickname and avatar pair, rebuilt whenever members changes.
    val memberProfiles = remember { mutableStateOf<Map<Int, Pair<String?, String?>>>(emptyMap()) }
    val recorder = remember { VoiceRecorder() }
    val voiceFile = remember { mutableStateOf<File?>(null) }
    val listState = rememberLazyListState()

    // Clearing the error first removes the error box while the retry runs.
    LaunchedEffect(attempt) {
        error = null
        try {
            // imOpen is called only while active is blank. Once a number is stored, a retry skips
            // it and reopens the same conversation.
            if (active.isBlank()) {
                val r = apiCall { ApiClient.service.imOpen(jsonBody("type" to type, "biz_id" to bizId)) }
                // A title passed in wins; the server's title only fills a blank one.
                chatTitle = chatTitle.ifBlank { r.str("title") }
                active = r.str("conv_no")
            }
            ImClient.open(active)
            // Members load right after opening, so memberProfiles fills without the user tapping
            // the members button.
            loadChannelMembers(scope, context, membersLoading, active, members, canManage, isOwner)
        } catch (e: ApiException) {
            // Only ApiException becomes the error box.
            error = e.message ?: "会话打开失败"
        }
    }
    // conv is captured when the effect starts. onDispose therefore closes the conversation that
    // was actually opened, even after active has moved on.
    DisposableEffect(active) { val conv = active; onDispose { ImClient.close(conv) } }
    // Ties the recorder's cleanup to this screen leaving composition.
    DisposableEffect(Unit) { ImChatRecorderDisposable(recorder) }
    LaunchedEffect(members.value) {
        memberProfiles.value = members.value.associate { intFromObject(it, "user_id") to (str(it, "nickname") to str(it, "avatar")) }
    }

    // Messages are drawn only when ImClient's active conversation is this one. Until open()
    // switches it, the screen shows none.
    val msgs = if (active.isNotBlank() && ImClient.active == active) ImClient.messages else emptyList()
    // The effect is keyed on the count, so the list jumps to the newest message each time one is
    // added. Changes that keep the count do not scroll.
    LaunchedEffect(msgs.size) { if (msgs.isNotEmpty()) listState.scrollToItem(msgs.size - 1) }

    // A cancelled picker gives null, and nothing is uploaded.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null && active.isNotBlank()) scope.launch { uploadChatImage(context, uri, active, uploading) }
    }
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) toast(context, "需要麦克风权限才能发送语音")
    }
    // Rebuilt when active changes. pointerInput below is keyed on this object, so the tap detector
    // restarts with it.
    val voiceGesture = remember(active) {
        VoiceInputPressGesture(
            onPress = {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission, the press asks for it and returns false instead of
                    // starting the recorder. The user must press again after granting.
                    micPermission.launch(Manifest.permission.RECORD_AUDIO)
                    false
                } else {
                    // Each recording gets a new cache file named by the current time in
                    // milliseconds.
                    val f = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
                    voiceFile.value = f
                    recorder.start(f)
                }
            },
            onRelease = {
                val ms = recorder.stop()
                val f = voiceFile.value
                if (f == null || ms < 1000) { toast(context, "说话时间太短"); f?.delete() }
                else scope.launch {
                    // Recordings under 1000 ms were already dropped. The length is sent in whole
                    // seconds by truncation, so 2900 ms goes out as 2.
                    try {
                        val up = Uploader.uploadVoice(f)
                        ImClient.sendVoice(active, up.key, (ms / 1000).toInt(), up.url)
                    } catch (e: ApiException) {
                        toast(context, e.message ?: "语音发送失败")
                    } finally {
                        // The local file is deleted after the upload attempt on both the success
                        // path and the error path.
                        f.delete()
                    }
                }
            },
            onCancel = { recorder.stop(); voiceFile.value?.delete() },
            started = pressing,
        )
    }

    // The members button appears only once a conversation number exists. Each tap opens the sheet
    // and reloads the list.
    LuyiPage(chatTitle.ifBlank { "聊天" }, onBack, trailing = {
        if (active.isNotBlank()) MiniTextButton("成员") {
            membersOpen.value = true
            loadChannelMembers(scope, context, membersLoading, active, members, canManage, isOwner)
        }
    }, scrollable = false) {
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.fillMaxWidth().weight(1f)) {
                when {
                    // Retry increments attempt, which reruns the open effect.
                    error != null -> ErrorBox(error!!) { attempt++ }
                    msgs.isEmpty() -> EmptyBox("还没有消息，打个招呼吧")
                    else -> LazyColumn(Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(vertical = 10.dp)) {
                        // The key lambda uses clientMsgId and falls back to a key built from seq
                        // when clientMsgId is blank.
                        items(msgs.size, key = ImChatListKey({ it.clientMsgId.ifBlank { "seq:${it.seq}" } }, msgs),
                            contentType = ImChatListContentType({ it.msgType }, msgs)) { i ->
                            ImChatMessageItem(msgs, i, VoicePlayer.playingId, context, memberProfiles)
                        }
                    }
                }
            }
            // Voice mode swaps the text bar for a hold-to-talk strip.
            if (voiceMode.value) {
                Row(
                    Modifier.fillMaxWidth().background(LuyiColor.white).navigationBarsPadding().padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Switching back to the keyboard only flips voiceMode; any typed text in input
                    // is kept.
                    MiniTextButton("键盘") { voiceMode.value = false }
                    Spacer(Modifier.width(8.dp))
                    // pressing, which is shared with the gesture, drives this strip's colour and
                    // label while the finger is down.
                    Box(
                        Modifier.weight(1f).height(40.dp).clip(RoundedCornerShape(8.dp))
                            .background(if (pressing.value) LuyiColor.primarySoft else LuyiColor.bg)
                            .pointerInput(voiceGesture) { detectTapGestures(onPress = voiceGesture) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(if (pressing.value) "松开 发送" else "按住 说话", color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
            } else {
                // The input is cleared only when sendText returns true, so the text stays for
                // another try when a send is refused.
                ChatInputBar(
                    value = input.value,
                    onValueChange = { input.value = it },
                    onSend = { if (ImClient.sendText(active, input.value)) input.value = "" },
                    placeholder = "说点什么…",
                    modifier = Modifier.navigationBarsPadding(),
                ) {
                    // The extra buttons get the image picker and the shared uploading and
                    // voiceMode states.
                    ImChatInputButtons(pickImage, uploading, voiceMode)
                }
            }
        }
    }

    // busyUid is set before the kick coroutine starts, so the row shows its progress label at
    // once. The kick and leave helpers receive the same member state holders and onBack, plus a
    // callback that closes the sheet.
    ImChatMembersSheet(
        visible = membersOpen.value,
        loading = membersLoading.value,
        members = members.value,
        canManage = canManage.value,
        busyUid = busyUid.intValue,
        onKick = { uid ->
            busyUid.intValue = uid
            scope.launch { kickMemberAction(context, active, uid, scope, membersLoading, members, canManage, isOwner, busyUid) }
        },
        onLeave = { scope.launch { leaveChannelAction(context, active, onBack) { membersOpen.value = false } } },
        onDismiss = { membersOpen.value = false },
    )
}
