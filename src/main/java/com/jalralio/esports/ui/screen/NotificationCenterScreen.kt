/*
 * Shows a notification list that can be filtered by category chips, backed by
 * NotificationCenterViewModel. The screen starts a load once, then picks one state to show from
 * the view model's loading, error and data fields: a spinner, an error box, an empty message or a
 * LazyColumn of NotifyCard items. Tapping a card marks it read through the view model if it is
 * unread, then calls onNavigate when a link is stored for that message id. One-off flash messages
 * from the view model are shown as toasts and then set back to null.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.jalralio.esports.ui.common.GlassChipRow
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/** 通知中心：分类筛选 + 通知列表；点击未读通知标已读，有跳转链接则跳转。 */
@Composable
fun NotificationCenterScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
    // viewModel() ties the instance to the nearest ViewModelStoreOwner, so loaded data outlives
    // recomposition.
    val vm: NotificationCenterViewModel = viewModel()
    val context = LocalContext.current
    // The selected chip index starts at 0 and is kept across configuration changes by
    // rememberSaveable.
    var chip by rememberSaveable { mutableIntStateOf(0) }

    // Because the key is Unit, load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }
    // The effect restarts whenever flash changes. Setting it back to null triggers one more run
    // that does nothing, and it lets a later identical message count as a new change.
    LaunchedEffect(vm.flash) {
        vm.flash?.let { context.toast(it); vm.flash = null }
    }

    LuyiPage("通知消息", onBack, scrollable = false) {
        Column(Modifier.fillMaxSize()) {
            GlassChipRow(MSG_CHIPS, chip, { chip = it })
            Box(Modifier.fillMaxWidth().weight(1f)) {
                when {
                    vm.loading -> LoadingBox()
                    // The error box appears only when nothing has loaded yet; an error after data
                    // exists falls through and keeps showing the current list.
                    vm.error != null && vm.all.isEmpty() -> ErrorBox(vm.error!!) { vm.load() }
                    else -> {
                        val list = vm.filtered(chip)
                        // For example, with chip 2 the text becomes "暂无" + MSG_CHIPS[2].second +
                        // "通知". Index 0 uses the generic wording instead.
                        if (list.isEmpty()) EmptyBox(if (chip == 0) "暂无通知消息" else "暂无${MSG_CHIPS[chip].second}通知")
                        else {
                            LazyColumn(Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(start = LuyiDimen.pageH, top = 6.dp, end = LuyiDimen.pageH, bottom = 16.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                items(list) { m ->
                                    val link = vm.linkById[m.id] ?: ""
                                    NotifyCard(m, link) {
                                        // read is called only for unread items, so repeat taps do
                                        // not call it again. Navigation still happens on every tap
                                        // that has a link.
                                        if (!m.read) vm.read(m.id)
                                        if (link.isNotBlank()) onNavigate(link)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * 通知卡：头部含分类 icon+label、时间、"···"标记；未读红点 + 标题；内容。
 *  有跳转链接时底部追加分割线与"查看详情"+箭头。
 */
@Composable
private fun NotifyCard(m: NotifyMsg, link: String, onClick: () -> Unit) {
    val meta = msgCategoryMeta(m.category)
    // This uses the same isNotBlank test as the caller, so the "查看详情" footer appears exactly when
    // a tap would navigate.
    val hasLink = link.isNotBlank()
    CardX(Modifier.fillMaxWidth(), 14, onClick) {
        Column(Modifier.fillMaxWidth()) {
            // 顶栏：分类 icon+label / 时间 / "···"
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                RoundIconBox(meta.icon, meta.color, 28, 16)
                Spacer(Modifier.width(8.dp))
                Text(meta.label, color = LuyiColor.textSecondary, fontSize = 12.sp)
                Spacer(Modifier.weight(1f))
                // A blank time hides only the timestamp; the spacer and "···" still render.
                if (m.time.isNotBlank()) Text(fmtMsgTime(m.time), color = LuyiColor.textFaint, fontSize = 11.sp)
                Spacer(Modifier.width(8.dp))
                Text("···", color = LuyiColor.textFaint, fontSize = 12.sp)
            }
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The 6dp spacer sits inside the unread branch, so titles of read messages start
                // flush left with no gap.
                if (!m.read) { Box(Modifier.size(7.dp).clip(CircleShape).background(LuyiColor.danger)); Spacer(Modifier.width(6.dp)) }
                Text(m.title, color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // The spacer is added only together with the content, so an empty body leaves no extra
            // space under the title.
            if (m.content.isNotBlank()) { Spacer(Modifier.height(6.dp)); Text(m.content, color = LuyiColor.textSecondary, fontSize = 13.sp) }
            if (hasLink) {
                Spacer(Modifier.height(10.dp))
                Box(Modifier.fillMaxWidth().height(1.dp).background(LuyiColor.line))
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    Spacer(Modifier.weight(1f))
                    Text("查看详情", color = LuyiColor.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = LuyiColor.primary, modifier = Modifier.size(16.dp))
                }
            }
        }
    }
}
