package com.jalralio.esports.ui.screen

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.GhostButton
import com.jalralio.esports.ui.common.KvRow
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import com.journeyapps.barcodescanner.ScanContract

/** 俱乐部管理后台扫码登录：扫码或输入口令 → 核对机构与设备信息 → 确认授权。 */
@Composable
fun ClubQrLoginScreen(onBack: () -> Unit, model: ClubQrLoginViewModel = viewModel()) {
    val context = LocalContext.current
    val code = remember { mutableStateOf("") }
    val launcher = rememberLauncherForActivityResult(ScanContract()) { r ->
        // A cancelled scan has no contents and is ignored.
        r.contents?.let { model.onScanned(it) }
    }
    val flash = model.flash
    LaunchedEffect(flash) { model.flash?.let { toast(context, it); model.flash = null } }
    LuyiPage("俱乐部后台登录", onBack) {
        Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
            Spacer(Modifier.height(LuyiDimen.cardGap))
            when {
                model.done -> CardX { ClubQrLoginSuccessContent(model) }
                model.scanned -> CardX {
                    Text("确认登录「${model.clubName.ifBlank { "你的俱乐部" }}」管理后台", color = LuyiColor.text,
                        fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(10.dp))
                    KvRow("设备", model.device.ifBlank { "未知设备" })
                    KvRow("归属地", model.location.ifBlank { "未知位置" })
                    KvRow("IP", model.ip.ifBlank { "-" })
                    KvRow("发起时间", model.loginAt.ifBlank { "-" })
                    Spacer(Modifier.height(14.dp))
                    PrimaryButton("确认登录", loading = model.busy, onClick = { model.confirm { code.value = "" } })
                    Spacer(Modifier.height(8.dp))
                    GhostButton("取消", Modifier.fillMaxWidth(), onClick = { model.reset() })
                }
                else -> {
                    CardX { ScanStepContent(model, launcher) }
                    Spacer(Modifier.height(LuyiDimen.cardGap))
                    CardX { CodeStepContent(model, code) }
                }
            }
            BottomSpacer()
        }
    }
}

/** 操作步骤行：圆形序号 + 说明。 */
@Composable
internal fun QrStep(n: Int, text: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(20.dp).clip(CircleShape).background(LuyiColor.primarySoft), contentAlignment = Alignment.Center) {
            Text("$n", color = LuyiColor.primary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(8.dp))
        Text(text, color = LuyiColor.textSecondary, fontSize = 13.sp)
    }
}
