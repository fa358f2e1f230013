/*
 * Shows the scan step: three numbered instructions and a button that starts a QR scan through a
 * launcher supplied by the caller. The scan result goes to whatever callback that launcher was
 * registered with, so this composable only builds the scan request and never reads the outcome.
 * model.busy is passed as the button's loading flag.
 */
package com.jalralio.esports.ui.screen

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SquareCaptureActivity
import com.jalralio.esports.ui.theme.LuyiColor

@Composable
internal fun ScanStepContent(
    model: ClubQrLoginViewModel,
    launcher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>,
) {
    Column(modifier = Modifier) {
        SectionHead(title = "操作步骤")
        // Steps are numbered by hand, so adding or reordering one means renumbering the rest.
        QrStep(1, "在电脑浏览器打开 portal.example/club")
        QrStep(2, "点下方按钮扫描电脑上的登录二维码")
        QrStep(3, "核对登录位置与设备信息后确认授权")
        Spacer(Modifier.height(16.dp))
        PrimaryButton(
            text = "扫一扫",
            onClick = {
                launcher.launch(
                    ScanOptions().apply {
                        setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                        setPrompt("扫描电脑上的登录二维码")
                        setBeepEnabled(false)
                        setOrientationLocked(false)
                        setCaptureActivity(SquareCaptureActivity::class.java)
                    },
                )
            },
            loading = model.busy,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "二维码 5 分钟内有效，仅俱乐部管理员可授权",
            color = LuyiColor.textFaint,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
