package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.GhostButton
import com.jalralio.esports.ui.common.GlassDialog
import com.jalralio.esports.ui.common.GlassDialogDefaultText
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * 「我的」tab：个人信息、钱包、会员、卡券、常用入口、退出登录。
 * Parameters are passed positionally by MainShell, so their order must stay as it is.
 */
@Composable
fun MineScreen(
    onLogout: () -> Unit,
    onSettings: () -> Unit,
    onProfileHome: (Int) -> Unit,
    onWallet: () -> Unit,
    onRecharge: () -> Unit,
    onWithdraw: () -> Unit,
    onMember: () -> Unit,
    onCoupons: () -> Unit,
    onBenefitCards: () -> Unit,
    onMyData: () -> Unit,
    onRunnerWorkbench: () -> Unit,
    onActivities: () -> Unit,
    onClub: () -> Unit,
    onClubWorkbench: () -> Unit,
    onUpgradeNotice: () -> Unit,
    onService: () -> Unit,
    onHelp: () -> Unit,
    onMemberAccept: () -> Unit,
    onMemberPublish: () -> Unit,
    onWelfare: () -> Unit,
    onCredit: () -> Unit,
    onMerchant: () -> Unit,
    vm: MineViewModel = viewModel(),
) {
    LaunchedEffect(Unit) { vm.load() }
    var confirmLogout by remember { mutableStateOf(false) }
    val me = vm.me

    Column(
        Modifier.fillMaxSize().background(LuyiColor.bg).verticalScroll(rememberScrollState())
            .padding(horizontal = LuyiDimen.pageH),
        verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
    ) {
        Spacer(Modifier.height(4.dp))
        // 个人信息：点击进入个人主页
        CardX(onClick = { me?.let { onProfileHome(it.id) } }) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                val name = me?.nickname?.ifBlank { null } ?: if (me == null) "未登录" else "未设置昵称"
                RecommendAvatar(me?.avatar.orEmpty(), name, circle = true)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(name, color = LuyiColor.text, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(3.dp))
                    Text("ID ${me?.show_id.orEmpty()}", color = LuyiColor.textSecondary, fontSize = 12.sp)
                }
                MiniTextButton("设置", onSettings)
            }
            vm.error?.let { Text(it, color = LuyiColor.danger, fontSize = 12.sp) }
        }

        // 钱包
        CardX(onClick = onWallet) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("我的钱包", color = LuyiColor.textSecondary, fontSize = 12.sp)
                    Spacer(Modifier.height(4.dp))
                    Text("¥${vm.wallet?.balance ?: "0.00"}", color = LuyiColor.text, fontSize = 22.sp, fontWeight = FontWeight.Black)
                }
                MiniTextButton("充值", onRecharge)
                Spacer(Modifier.width(8.dp))
                MiniTextButton("提现", onWithdraw)
            }
        }

        // 会员
        SectionHead("会员权益", "最低 ¥${vm.minPrice}", onMember)
        Row(horizontalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap)) {
            MemberTile("接单会员", vm.acceptExpire, vm.acceptSub, onMemberAccept)
            MemberTile("发单会员", vm.publishExpire, vm.publishSub, onMemberPublish)
        }

        // 卡券与活动
        CardX {
            Row(Modifier.fillMaxWidth()) {
                CountCell("优惠券", vm.couponCount.toString(), onCoupons)
                CountCell("权益卡", vm.cardCount.toString(), onBenefitCards)
                CountCell("我的活动", if (vm.activityCount < 0) "-" else vm.activityCount.toString(), onActivities)
            }
        }

        // 常用功能
        SectionHead("常用功能")
        CardX(padding = 0) {
            MineRow("我的数据", "", onMyData)
            MineRow("接单工作台", if (me?.isRunner == true) "已入驻" else "", onRunnerWorkbench)
            // 俱乐部主进工作台，其余进俱乐部页
            MineRow(
                if (vm.clubIsOwner) "俱乐部工作台" else "我的俱乐部",
                if (vm.clubJoined) vm.clubName else "未加入",
                if (vm.clubIsOwner) onClubWorkbench else onClub,
            )
            MineRow("信用分", me?.credit_score?.toString().orEmpty(), onCredit)
            MineRow("商家中心", "", onMerchant)
            MineRow("公益", "", onWelfare)
            MineRow("联系客服", "", onService)
            MineRow("帮助中心", "", onHelp)
            MineRow("更多功能", "升级中", onUpgradeNotice)
        }

        GhostButton("退出登录", Modifier.fillMaxWidth()) { confirmLogout = true }
        BottomSpacer(90)
    }

    if (confirmLogout) {
        GlassDialog(
            visible = true,
            onDismiss = { confirmLogout = false },
            title = "退出登录",
            confirmText = "退出",
            confirmColor = LuyiColor.danger,
            onConfirm = { confirmLogout = false; vm.logout { onLogout() } },
            cancelText = "取消",
        ) { GlassDialogDefaultText("确认要退出当前账号吗？") }
    }
}

@Composable
private fun RowScope.MemberTile(title: String, expire: String, sub: String, onClick: () -> Unit) {
    CardX(Modifier.weight(1f), onClick = onClick) {
        Text(title, color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(3.dp))
        Text(expire, color = LuyiColor.primary, fontSize = 12.sp)
        Spacer(Modifier.height(3.dp))
        Text(sub, color = LuyiColor.textFaint, fontSize = 11.sp, maxLines = 2)
    }
}

@Composable
private fun RowScope.CountCell(label: String, value: String, onClick: () -> Unit) {
    Column(Modifier.weight(1f).clickable { onClick() }, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = LuyiColor.text, fontSize = 18.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        Spacer(Modifier.height(3.dp))
        Text(label, color = LuyiColor.textSecondary, fontSize = 12.sp)
    }
}

@Composable
private fun MineRow(title: String, value: String, onClick: () -> Unit) {
    Box(Modifier.fillMaxWidth().clickable { onClick() }.padding(horizontal = 16.dp, vertical = 14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = LuyiColor.text, fontSize = 15.sp, modifier = Modifier.weight(1f))
            if (value.isNotBlank()) Text(value, color = LuyiColor.textSecondary, fontSize = 13.sp)
            Text(" ›", color = LuyiColor.textFaint, fontSize = 16.sp)
        }
    }
}
