/*
 * Shows one club's profile card, a single action button chosen from the viewer's relation to the
 * club, and the member list. The screen loads ClubDetailViewModel when clubId changes and reads
 * the club JsonObject through the str, int, bool and list helpers. Most actions call back to the
 * caller for navigation; joining calls model.join. Flash messages are shown as toasts and then
 * cleared. ClubMemberRow draws one member and is internal, so it is visible across the module.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.GhostButton
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.StatusChip
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.serialization.json.JsonObject

/** 俱乐部详情：简介、达人列表；可申请加入、进入俱乐部群聊、打开达人主页或进入工作台。 */
@Composable
fun ClubDetailScreen(
    clubId: Int,
    onBack: () -> Unit,
    onWorkbench: () -> Unit,
    onEsportsman: (Int) -> Unit,
    onChat: (Int) -> Unit,
    model: ClubDetailViewModel = viewModel(),
) {
    val context = LocalContext.current
    LaunchedEffect(clubId) { model.load(clubId) }
    val flash = model.flash
    LaunchedEffect(flash) { model.flash?.let { toast(context, it); model.flash = null } }
    LuyiPage("俱乐部详情", onBack) {
        Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
            Spacer(Modifier.height(LuyiDimen.cardGap))
            val c = model.club
            // Order matters here. Loading wins over a stale error, an error wins over a null club,
            // and only after both does a null club mean the club was not found.
            when {
                model.loading -> LoadingBox()
                model.error != null -> ErrorBox(model.error!!) { model.load(clubId) }
                c == null -> EmptyBox("俱乐部不存在")
                else -> {
                    CardX {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RecommendAvatar(c.str("avatar"), c.str("name"), circle = false)
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(c.str("name").ifBlank { "俱乐部" }, color = LuyiColor.text, fontSize = 17.sp, fontWeight = FontWeight.Black)
                                Spacer(Modifier.height(3.dp))
                                Text("${c.int("member_count")} 位达人", color = LuyiColor.textSecondary, fontSize = 12.sp)
                            }
                            // Only the value 1 counts as taking orders; any other value shows
                            // paused.
                            StatusChip(
                                if (c.int("accepting") == 1) "接单中" else "暂停接单",
                                if (c.int("accepting") == 1) LuyiColor.success else LuyiColor.textSecondary,
                            )
                        }
                        Spacer(Modifier.height(10.dp))
                        Text(c.str("intro").ifBlank { "暂无简介" }, color = LuyiColor.textSecondary, fontSize = 13.sp, lineHeight = 19.sp)
                    }
                    Spacer(Modifier.height(LuyiDimen.cardGap))
                    // The flags are checked in order, so an owner gets the workbench even if
                    // is_member is also true. A pending request shows only for non-members, as a
                    // disabled button with an empty handler.
                    when {
                        c.bool("is_owner") -> PrimaryButton("进入工作台", onClick = onWorkbench)
                        c.bool("is_member") -> PrimaryButton("俱乐部群聊", onClick = { onChat(clubId) })
                        c.bool("join_pending") -> GhostButton("加入申请审核中", enabled = false, onClick = {})
                        else -> PrimaryButton("申请加入", onClick = { model.join(clubId) })
                    }
                    Spacer(Modifier.height(LuyiDimen.cardGap))
                    SectionHead("俱乐部达人")
                    // Entries in members that aren't JSON objects are dropped, so they don't fail
                    // the whole list.
                    val members = c.list("members").mapNotNull { it as? JsonObject }
                    if (members.isEmpty()) EmptyBox("暂无达人")
                    else CardX(padding = 0) {
                        members.forEachIndexed { idx, m ->
                            ClubMemberRow(m, onClick = { onEsportsman(m.int("user_id")) })
                            // Dividers go only between rows. For 3 members, a divider follows
                            // indexes 0 and 1, and none follows the last row.
                            if (idx < members.size - 1) ListDivider()
                        }
                    }
                }
            }
            // BottomSpacer sits outside the when, so every state gets it.
            BottomSpacer()
        }
    }
}

/** 达人行：头像、昵称与考核等级；[trailing] 为行尾附加内容。 */
@Composable
internal fun ClubMemberRow(m: JsonObject, onClick: (() -> Unit)? = null, trailing: (@Composable () -> Unit)? = null) {
    // The row is clickable only when onClick is given. The clickable comes before the padding, so
    // the whole padded area responds to taps.
    Row(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RecommendAvatar(m.str("avatar"), m.str("nickname"), circle = true)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(m.str("nickname").ifBlank { "达人" }, color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // The level is upper-cased for display, so a becomes A. A blank level hides the line.
            val level = m.str("assess_level").uppercase()
            if (level.isNotBlank()) Text("考核等级 $level", color = LuyiColor.primary, fontSize = 11.sp)
        }
        // trailing comes after the weighted text column, so it stays at the right edge.
        trailing?.invoke()
    }
}
