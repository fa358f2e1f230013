/*
 * Shows the runner workbench: chooses a tab set from the model's role and audit flags, then
 * renders the selected tab's pane below an optional online toggle. The view model is loaded once
 * on entry, and the page shows a loading box, an error box with retry, or the content, in that
 * order of priority. The selected tab id is local state that is re-checked whenever the role flags
 * or the requested tab change. One-off messages from the model are shown as a toast and then
 * cleared.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.openUrl
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

@Composable
fun RunnerWorkbenchScreen(
    onBack: () -> Unit,
    onOpenRunnerHome: (Int) -> Unit = {},
    onOpenClubPlatform: () -> Unit = {},
    initialTab: String = "",
    model: RunnerWorkbenchViewModel = viewModel(),
) {
    // Order decides precedence: a model that is both club runner and club owner gets the
    // club-runner tabs, and any audit status other than 1 falls back to the apply tabs.
    val tabs = when {
        model.isClubRunner -> CLUB_RUNNER_TABS
        model.isClubOwner -> CLUB_OWNER_TABS
        model.auditStatus == 1 -> WORKBENCH_TABS
        else -> APPLY_TABS
    }
    // 俱乐部陪玩与审核通过的陪玩显示上线开关
    val showOnlineBar = tabs == CLUB_RUNNER_TABS || tabs == WORKBENCH_TABS
    // The initial tab is taken as given without checking it against the tabs; the effect below
    // corrects it.
    var active by remember { mutableStateOf(initialTab.ifBlank { tabs.first().first }) }
    // Runs again when loading changes the role flags. A valid requested tab wins, and a current
    // tab missing from the new list resets to the first one.
    LaunchedEffect(initialTab, model.isClubRunner, model.isClubOwner, model.auditStatus) {
        val ids = tabs.map { t -> t.first }
        active = when {
            initialTab.isNotBlank() && initialTab in ids -> initialTab
            active !in ids -> ids.first()
            else -> active
        }
    }
    LaunchedEffect(Unit) { model.load() }
    val flash = model.flash
    val context = LocalContext.current
    // Setting flash back to null lets the same message show again later, because the key changes
    // from null to that message.
    LaunchedEffect(flash) { model.flash?.let { toast(context, it); model.flash = null } }

    LuyiPage("工作台", onBack = onBack, scrollable = false) {
        when {
            model.loading -> LoadingBox()
            model.error != null -> ErrorBox("加载失败：${model.error}", onRetry = { model.load() })
            else -> Column(Modifier.fillMaxSize()) {
                if (showOnlineBar) OnlineBar(model.available, model.toggling) {
                    // 非俱乐部陪玩未选择合作方式时不能上线，先提示
                    if (!model.available && !model.isClubRunner && !model.coopOnlineAllowed) {
                        toast(context, "请先在「合作方式」中选择合作方式，选择后方可上线接单")
                    } else {
                        model.toggleAvailable(context, !model.available)
                    }
                }
                WorkbenchTabs(active, { active = it }, tabs)
                // Only this column scrolls, so the online bar and the tabs stay fixed; the page
                // itself is built with scrolling turned off.
                Column(Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())) {
                Spacer(Modifier.height(10.dp))
                // A tab id with no branch here shows only the spacers and the footer.
                when (active) {
                    "profile" -> ProfilePane(model) { onOpenRunnerHome(model.myId) }
                    "assess" -> AssessPane(model)
                    "bind" -> BindPane(model) { openUrl(context, it) }
                    "deposit" -> DepositPane(model) { openUrl(context, it) }
                    "cert" -> CertPane(model) { openUrl(context, it) }
                    "coop" -> CooperationPane(model, onOpenClubPlatform)
                }
                // 底部说明
                Spacer(Modifier.height(12.dp))
                Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
                    Text(
                        "工作台模块随平台规则持续完善",
                        color = LuyiColor.textFaint,
                        fontSize = 11.sp,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                        textAlign = TextAlign.Center,
                    )
                    BottomSpacer()
                }
                }
            }
        }
    }
}
