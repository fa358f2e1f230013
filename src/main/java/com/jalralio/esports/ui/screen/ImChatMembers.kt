/*
 * Loads and shows the members of one chat conversation. loadChannelMembers runs the request in the
 * caller's scope. It writes the member list and the manage and owner flags into MutableState
 * holders that the caller also feeds to ImChatMembersSheet. The sheet keeps no state of its own:
 * it renders those values and reports kick and leave actions through callbacks, and busyUid marks
 * the member whose removal is in progress.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.core.im.ImClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.GhostButton
import com.jalralio.esports.ui.common.GlassBottomSheet
import com.jalralio.esports.ui.common.ImgBadge
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** 拉会话成员（imMembers），同时取回我能否管理、是否群主。 */
internal fun loadChannelMembers(
    scope: CoroutineScope,
    context: Context,
    loading: MutableState<Boolean>,
    convNo: String,
    members: MutableState<List<JsonObject>>,
    canManage: MutableState<Boolean>,
    isOwner: MutableState<Boolean>,
) {
    // A blank conversation number returns at once without touching loading or any list.
    if (convNo.isBlank()) return
    // loading is set before the launch so a spinner can show immediately. The finally block resets
    // it after success and after API errors alike.
    loading.value = true
    scope.launch {
        try {
            val d = apiCall { fetchActiveMembers(convNo) }
            members.value = d.pageList()
            canManage.value = d.bool("can_manage")
            isOwner.value = d.bool("is_owner")
        } catch (e: ApiException) {
            toast(context, e.message ?: "成员加载失败")
        } finally {
            loading.value = false
        }
    }
}

/** 成员面板：成员列表，可管理时可移除他人（群主除外）；底部退出群聊。 */
@Composable
internal fun ImChatMembersSheet(
    visible: Boolean,
    loading: Boolean,
    members: List<JsonObject>,
    canManage: Boolean,
    busyUid: Int,
    onKick: (Int) -> Unit,
    onLeave: () -> Unit,
    onDismiss: () -> Unit,
) {
    GlassBottomSheet(visible, onDismiss, title = "群成员（${members.size}）") {
        // The spinner shows only while the list is empty, so a refresh keeps the old rows visible.
        if (loading && members.isEmpty()) LoadingBox()
        for (m in members) {
            val uid = intFromObject(m, "user_id")
            // A missing nickname falls back to 用户 followed by the user id.
            val name = str(m, "nickname").ifBlank { "用户$uid" }
            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                ImgBadge(name, str(m, "avatar").takeIf { it.startsWith("http") } ?: "", 34, 17)
                Spacer(Modifier.width(10.dp))
                Text(name, color = LuyiColor.text, fontSize = 14.sp, modifier = Modifier.weight(1f))
                // Owners get a label and never a remove button. Other rows get the button only
                // when canManage is true and the row is not ImClient.myUid.
                if (str(m, "role") == "owner") Text("群主", color = LuyiColor.textSecondary, fontSize = 12.sp)
                else if (canManage && uid != ImClient.myUid) {
                    // The member being removed shows a progress label in place of the button, so
                    // that row cannot be tapped again.
                    if (busyUid == uid) Text("移除中…", color = LuyiColor.textFaint, fontSize = 12.sp)
                    else MiniTextButton("移除") { onKick(uid) }
                }
            }
        }
        Spacer(Modifier.width(1.dp))
        // The leave button is drawn for everyone, whatever canManage says.
        GhostButton("退出群聊", Modifier.fillMaxWidth().padding(top = 8.dp), onClick = onLeave)
    }
}
