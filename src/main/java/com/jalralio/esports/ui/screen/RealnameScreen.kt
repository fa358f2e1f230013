/*
 * Presents the identity verification page. Based on the view model's loaded profile and flags, it
 * shows a loading box, an error box with retry, a verified result card or an input form. The
 * form's text lives in local Compose state and is filtered on every edit. Submitting passes the
 * values to the view model, along with a callback that opens a verification link and the screen's
 * completion callback. Toast text arrives through the model's flash field, and leaving the screen
 * tells the model to stop polling.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.MeData
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.KvRow
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * 实名认证页：
 *  - 已实名：展示"已完成实名认证"结果卡片
 *  - 未实名：姓名 / 身份证 / 手机表单 -> 提交后打开认证链接（支付宝人脸核验），
 *    核验中显示等待提示；离开页面时停止轮询。
 */
@Composable
fun RealnameScreen(
    onBack: () -> Unit,
    onDone: () -> Unit,
    model: RealnameViewModel = viewModel(),
) {
    val context = LocalContext.current
    // Held with remember rather than in the model, so typed values are lost when the screen leaves
    // composition or the activity is recreated.
    var name by remember { mutableStateOf("") }
    var idCard by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }

    // Keyed on Unit, so the profile loads once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { model.load() }
    // Keyed on the flash text: after the toast the field is set back to null, so a later identical
    // message is a new key change and toasts again, while the null rerun does nothing.
    LaunchedEffect(model.flash) {
        model.flash?.let { toast(context, it); model.flash = null }
    }
    // onDispose runs when this screen leaves composition, so polling does not outlive the page.
    DisposableEffect(Unit) { onDispose { model.stopPoll() } }

    LuyiPage("实名认证", onBack) {
        Column(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
            PageNote("实名信息仅用于身份核验与资金安全，平台加密存储。")

            Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
                val me = model.me
                when {
                    // Branch order matters: loading shows only while no profile exists, so a
                    // reload after data arrived keeps the current card visible. With no profile
                    // and no loading, the model's error text or a default appears, and retry calls
                    // load again.
                    me == null && model.loading -> LoadingBox()
                    me == null -> ErrorBox(model.error ?: "加载失败") { model.load() }
                    // A verified profile gets the result card; anything else gets the form. The ID
                    // keeps only digits and x/X up to 18 characters, so "1101-05x9" becomes
                    // "110105x9" with the lowercase x kept. The phone keeps up to 11 digits, so
                    // "138 0013 8000" becomes "13800138000".
                    me.isRealnamed -> ResultCard(me)
                    else -> FormCard(
                        name = name, onNameChange = { name = it },
                        idCard = idCard, onIdCardChange = { idCard = it.filter { c -> c.isDigit() || c == 'x' || c == 'X' }.take(18) },
                        phone = phone, onPhoneChange = { phone = it.filter { c -> c.isDigit() }.take(11) },
                        submitting = model.submitting,
                        certifying = model.certifying,
                        onSubmit = {
                            model.submit(
                                name, idCard, phone,
                                { url -> openCertify(context, url) },
                                onDone,
                            )
                        },
                    )
                }
            }
        }
    }
}

/**
 * Shown only for verified profiles; prints the phone and credit score exactly as the profile holds
 * them.
 */
@Composable
private fun ResultCard(me: MeData) {
    CardX {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Filled.CheckCircle, null, Modifier.size(42.dp), tint = LuyiColor.success)
            Spacer(Modifier.height(8.dp))
            Text("已完成实名认证", color = LuyiColor.text, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text("身份信息已通过支付宝人脸核验，平台加密存储，不对外展示。",
                color = LuyiColor.textSecondary, fontSize = 12.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(14.dp))
            KvRow("实名状态", "已认证", LuyiColor.success, true)
            KvRow("手机号", me.phone)
            KvRow("信用分", me.credit_score.toString())
        }
    }
}

/**
 * Stateless form: all values and flags come from the caller, and each field hands raw text back
 * through its change callback, where the caller filters it.
 */
@Composable
private fun FormCard(
    name: String, onNameChange: (String) -> Unit,
    idCard: String, onIdCardChange: (String) -> Unit,
    phone: String, onPhoneChange: (String) -> Unit,
    submitting: Boolean, certifying: Boolean,
    onSubmit: () -> Unit,
) {
    CardX {
        Column(Modifier.fillMaxWidth()) {
            Text("填写实名信息", color = LuyiColor.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text("仅支持年满 18 周岁用户；信息需与支付宝实名一致。", color = LuyiColor.textSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(14.dp))
            LuyiField(name, onNameChange, "真实姓名")
            Spacer(Modifier.height(10.dp))
            LuyiField(idCard, onIdCardChange, "身份证号（18 位）")
            Spacer(Modifier.height(10.dp))
            LuyiField(phone, onPhoneChange, "手机号", keyboardType = KeyboardType.Phone)

            Spacer(Modifier.height(16.dp))
            PrimaryButton(
                text = "去支付宝完成人脸认证",
                loading = submitting,
                onClick = onSubmit,
            )
            // The waiting row depends only on certifying, not on submitting, so it can stay
            // visible after the button stops loading.
            if (certifying) {
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(16.dp), color = LuyiColor.primary, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text("已唤起支付宝，正在等待人脸核验结果…", color = LuyiColor.primary, fontSize = 12.sp)
                }
            }
        }
    }
}

/**
 * 唤起认证链接：ACTION_VIEW 打开，无可用应用时提示安装支付宝。
 */
private fun openCertify(context: Context, url: String) {
    // A blank link returns without any toast, so nothing visible happens.
    if (url.isBlank()) return
    try {
        // Any exception from startActivity, including having no app that handles the link, becomes
        // a toast asking to install Alipay instead of a crash.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: Exception) {
        toast(context, "未找到可打开认证链接的应用，请安装支付宝后重试")
    }
}
