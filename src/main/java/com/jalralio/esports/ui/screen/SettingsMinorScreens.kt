/*
 * Builds the minor-protection settings flow: one entry composable shows one of four pages chosen
 * by an integer step held in remembered state, and passes the same MinorViewModel to every page
 * that uses it. The main page loads state when it enters composition and mirrors model.enabled in
 * a switch. Tapping the switch does not flip it; it opens a 6-digit password dialog that calls
 * setMode and closes only when the callback reports true. The refund and feedback pages collect
 * text and picked image URIs, submit them through the model, then clear the form and return on
 * success. The main, refund and feedback pages each turn model.flash into a toast and reset it.
 */
package com.jalralio.esports.ui.screen

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.GlassDialog
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * Routes between pages without a nav stack: each sub-page's onBack sets step back to 0, so only
 * the main page calls the caller's onBack. The youth center reaches refund or feedback by setting
 * step to 1 or 2 directly, and back from there lands on main, not on the center. Step is held with
 * remember, so it lasts only while this composable stays in composition.
 */
@Composable
fun MinorProtectionScreen(onBack: () -> Unit, model: MinorViewModel = viewModel()) {
    var step by remember { mutableStateOf(0) } // 0主 1退款 2反馈 3中心
    // The else branch covers 0 and any other value, so the main page is the fallback.
    when (step) {
        1 -> MinorRefundScreen(onBack = { step = 0 }, model = model)
        2 -> MinorFeedbackScreen(onBack = { step = 0 }, model = model)
        3 -> MinorYouthCenterScreen(
            onBack = { step = 0 }, onRefund = { step = 1 }, onFeedback = { step = 2 },
        )
        else -> MinorProtectionMain(
            onBack = onBack,
            onRefund = { step = 1 }, onFeedback = { step = 2 }, onYouthCenter = { step = 3 },
            model = model,
        )
    }
}

/**
 * The two dialog flags are local, so each dialog's visibility is independent of the model; the
 * model supplies only enabled, busy and flash.
 */
@Composable
private fun MinorProtectionMain(
    onBack: () -> Unit, onRefund: () -> Unit, onFeedback: () -> Unit, onYouthCenter: () -> Unit,
    model: MinorViewModel,
) {
    val ctx = LocalContext.current
    var showSetDlg by remember { mutableStateOf(false) }
    var showCloseDlg by remember { mutableStateOf(false) }

    // Keyed on Unit, so load runs each time this page enters composition. Opening a sub-page
    // removes the main page from composition, and coming back to step 0 runs load again.
    LaunchedEffect(Unit) { model.load() }

    // Restarts whenever flash changes: a non-null message is toasted, then set to null. Resetting
    // to null lets an identical later message count as a new key and toast again. The null run
    // that follows does nothing.
    LaunchedEffect(model.flash) { model.flash?.let { toast(ctx, it); model.flash = null } }

    LuyiPage(title = "未成年人保护", onBack = onBack) {
        // Read from the model, so the switch and banner show the confirmed mode, not the user's
        // tap.
        val isOn = model.enabled
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(LuyiDimen.cardGap),
        ) {
            // 状态横幅
            CardX {
                Text(
                    text = if (isOn) {
                        "✓ 已开启未成年人模式 · 单笔订单不超 50 元"
                    } else {
                        "💡 未成年人模式默认关闭，需满足实名认证 + 6 位保护密码方可开启"
                    },
                    color = LuyiColor.textSecondary, fontSize = 13.sp, lineHeight = 19.sp,
                )
            }

            // 开关卡（开 / 关 均弹 dialog 校 6 位密码）
            CardX {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "未成年人模式", color = LuyiColor.text, fontSize = 15.sp, modifier = Modifier.weight(1f))
                    // The requested value only chooses a dialog: true opens the set-password
                    // dialog, false opens the close dialog. The switch stays where it was until
                    // model.enabled changes.
                    Switch(checked = isOn, onCheckedChange = {
                        if (it) showSetDlg = true else showCloseDlg = true
                    })
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "开启后：强制显示余额 + 单笔上限 50 元 + 禁用皮肤下注 / 三方代充 + 全平台教育内容友好度提升",
                    color = LuyiColor.textSecondary, fontSize = 12.sp, lineHeight = 19.sp,
                )
            }

            // 平台能力边界
            SectionHead("平台能力边界")
            CardX {
                MinorBullet("MVP 阶段不提供 app 内的余额充值 / 资金留存功能，余额仅为虚拟服务点数");
                Spacer(Modifier.height(6.dp))
                MinorBullet("未成年人开启后默认不允许配置三方代充口令")
                Spacer(Modifier.height(6.dp))
                MinorBullet("如需申请本平台代充资金对去向交易明细的访问权限，需在「未成年人退款通道」填写申请资料，由平台反馈处理")
            }

            // 子入口 rows 卡（末条 isLast = true）
            SectionHead("未成年人反馈")
            // Only the last row passes isLast, so dividers appear between rows but not under the
            // final one.
            CardX {
                MinorRow(title = "退款反馈入口", sub = "我的留存代充第三方去向交易明细，要求平台退款处理", onClick = onRefund)
                MinorRow(title = "一般问题反馈入口", sub = "其他有关未成年人保护的反馈、建议、投诉等", onClick = onFeedback)
                MinorRow(title = "未成年人保护中心", sub = "了解平台已采取的保护措施与沙箱教育内容", isLast = true, onClick = onYouthCenter)
            }

            Spacer(Modifier.height(10.dp))
        }
    }

    // The dialog stays open when setMode reports false, so the user can retry. It closes only on
    // dismiss or a true result. The dialog's password state starts empty each time this flag turns
    // true, because the dialog re-enters composition.
    if (showSetDlg) {
        MinorPwdDialog(
            title = "设置六位保护密码", hint = "开启未成年人模式前，请设置 6 位数字保护密码，用于关闭时校验（默认仅用户本人知晓）",
            confirmText = "确认开启", busy = model.busy, onDismiss = { showSetDlg = false },
        ) { pwd ->
            model.setMode(enable = true, password = pwd) { okRes -> if (okRes) showSetDlg = false }
        }
    }
    // Mirrors the set dialog with enable = false. Whether the entered password matches is decided
    // inside setMode, not here.
    if (showCloseDlg) {
        MinorPwdDialog(
            title = "输入保护密码", hint = "关闭未成年人模式需输入 6 位数字保护密码",
            confirmText = "确认关闭", busy = model.busy, onDismiss = { showCloseDlg = false },
        ) { pwd ->
            model.setMode(enable = false, password = pwd) { okRes -> if (okRes) showCloseDlg = false }
        }
    }
}

// 子入口行 · 精细分隔（条目间 0.6.dp 细线 + isLast 去掉分隔线）
@Composable
internal fun MinorRow(title: String, sub: String, isLast: Boolean = false, enabled: Boolean = true, onClick: () -> Unit) {
    // The clickable modifier comes before padding, so the whole padded row is the touch target.
    // When enabled is false, taps are ignored but the row looks the same.
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().clickable(enabled = enabled) { onClick() }.padding(horizontal = 14.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) takes the remaining width and pushes the arrow icon to the trailing edge.
            // Long sub text wraps inside this column.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = title, color = LuyiColor.text, fontSize = 15.sp)
                Spacer(Modifier.height(3.dp))
                Text(text = sub, color = LuyiColor.textSecondary, fontSize = 12.sp)
            }
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null,
                tint = LuyiColor.textFaint, modifier = Modifier.size(18.dp))
        }
        if (!isLast) {
            // The 14.dp start inset lines the divider up with the row's text padding.
            HorizontalDivider(modifier = Modifier.padding(start = 14.dp), thickness = 0.6.dp, color = LuyiColor.line)
        }
    }
}

// 6 位保护密码 dialog（输入只保留数字并截取前 6 位）
@Composable
private fun MinorPwdDialog(
    title: String, hint: String, confirmText: String, busy: Boolean,
    onDismiss: () -> Unit, onConfirm: (String) -> Unit,
) {
    // Local to the dialog, so input is never kept between openings.
    var pwd by remember { mutableStateOf("") }
    // Confirm is enabled only at exactly 6 digits and while not busy. For example, "12345" keeps
    // it disabled. While busy, the label changes to a progress text and repeat taps are blocked.
    GlassDialog(
        visible = true, onDismiss = onDismiss, title = title,
        confirmText = if (busy) "处理中…" else confirmText,
        confirmEnabled = pwd.length == 6 && !busy,
        onConfirm = { onConfirm(pwd) },
        cancelText = "取消",
    ) {
        Column {
            Text(text = hint, color = LuyiColor.textSecondary, fontSize = 13.sp, lineHeight = 19.sp)
            Spacer(Modifier.height(12.dp))
            // The filter then take order matters: pasting "12a34567" becomes "123456". The
            // NumberPassword keyboard is only a hint, so this filter is what enforces digits.
            // PasswordVisualTransformation masks the digits on screen without changing pwd.
            OutlinedTextField(
                value = pwd,
                onValueChange = { v -> pwd = v.filter { it.isDigit() }.take(6) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(text = "请输入 6 位数字", color = LuyiColor.textFaint) },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = LuyiColor.primary, unfocusedBorderColor = LuyiColor.line
                ),
            )
        }
    }
}

// 退款通道：金额 / 监护人信息 + 三组凭证图片
@Composable
private fun MinorRefundScreen(onBack: () -> Unit, model: MinorViewModel) {
    // All form state is local, so leaving by back, which removes this page from composition,
    // discards it.
    val ctx = LocalContext.current
    var amount by remember { mutableStateOf("") }
    var guardianName by remember { mutableStateOf("") }
    var contact by remember { mutableStateOf("") }
    // The three URI lists only grow by appending. Picking 2 images and then 3 more shows "已选 5 张".
    // Duplicates are not removed, and no control removes a single image.
    var recharge by remember { mutableStateOf(emptyList<Uri>()) }
    var guardianId by remember { mutableStateOf(emptyList<Uri>()) }
    var relation by remember { mutableStateOf(emptyList<Uri>()) }

    // Needed here as well, because the main page and its flash effect are out of composition while
    // this page shows.
    LaunchedEffect(model.flash) { model.flash?.let { toast(ctx, it); model.flash = null } }

    LuyiPage(title = "未成年人退款通道", onBack = onBack) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(LuyiDimen.pageH),
            verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
        ) {
            CardX {
                Text(
                    text = "请如实填写申请资料并上传相关凭证，平台核实后将反馈处理结果",
                    color = LuyiColor.textSecondary, fontSize = 13.sp, lineHeight = 19.sp,
                )
            }
            CardX {
                OutlinedTextField(
                    value = amount, onValueChange = { amount = it }, modifier = Modifier.fillMaxWidth(),
                    label = { Text("申请退款金额") }, singleLine = true,
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = guardianName, onValueChange = { guardianName = it }, modifier = Modifier.fillMaxWidth(),
                    label = { Text("监护人姓名") }, singleLine = true,
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = contact, onValueChange = { contact = it }, modifier = Modifier.fillMaxWidth(),
                    label = { Text("联系方式") }, singleLine = true,
                )
            }
            CardX {
                // Each card registers its own launcher, so results land in the matching list. A
                // cancelled pick returns an empty list and appends nothing.
                val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
                    recharge = recharge + uris
                }
                Text(text = "充值记录截图", color = LuyiColor.text, fontSize = 15.sp)
                Text(text = "已选 ${recharge.size} 张", color = LuyiColor.textSecondary, fontSize = 12.sp)
                PrimaryButton("选择图片", loading = model.busy, onClick = { pick.launch("image/*") })
            }
            CardX {
                val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
                    guardianId = guardianId + uris
                }
                Text(text = "监护人身份证明", color = LuyiColor.text, fontSize = 15.sp)
                Text(text = "已选 ${guardianId.size} 张", color = LuyiColor.textSecondary, fontSize = 12.sp)
                PrimaryButton("选择图片", loading = model.busy, onClick = { pick.launch("image/*") })
            }
            CardX {
                val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
                    relation = relation + uris
                }
                Text(text = "监护关系证明", color = LuyiColor.text, fontSize = 15.sp)
                Text(text = "已选 ${relation.size} 张", color = LuyiColor.textSecondary, fontSize = 12.sp)
                PrimaryButton("选择图片", loading = model.busy, onClick = { pick.launch("image/*") })
            }
            // Text fields are trimmed before submission, while the URI lists go as they are. On a
            // false result the form is kept for correction. On true, every field is reset and the
            // page returns to main.
            PrimaryButton("提交申请", loading = model.busy, onClick = {
                model.submitRefund(
                    ctx, amount.trim(), guardianName.trim(), contact.trim(), recharge, guardianId, relation,
                ) { ok ->
                    if (ok) {
                        amount = ""
                        guardianName = ""
                        contact = ""
                        recharge = emptyList()
                        guardianId = emptyList()
                        relation = emptyList()
                        onBack()
                    }
                }
            })
            Spacer(Modifier.height(10.dp))
        }
    }
}

// 问题反馈：内容 + 联系方式 + 图片
@Composable
private fun MinorFeedbackScreen(onBack: () -> Unit, model: MinorViewModel) {
    // Same local-state pattern as the refund page: state is lost on back and reset after a
    // successful submit.
    val ctx = LocalContext.current
    var content by remember { mutableStateOf("") }
    var contact by remember { mutableStateOf("") }
    var images by remember { mutableStateOf(emptyList<Uri>()) }

    // Shows flash while this page replaces the main page, as on the refund page.
    LaunchedEffect(model.flash) { model.flash?.let { toast(ctx, it); model.flash = null } }

    LuyiPage(title = "未成年人问题反馈", onBack = onBack) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(LuyiDimen.pageH),
            verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
        ) {
            CardX {
                Text(
                    text = "请描述你遇到的问题或建议，平台将尽快处理",
                    color = LuyiColor.textSecondary, fontSize = 13.sp, lineHeight = 19.sp,
                )
            }
            CardX {
                // Declared before the fields but used only by the button below. Picked URIs append
                // to images the same way as on the refund page.
                val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
                    images = images + uris
                }
                // Not singleLine, so the description can span several lines. The contact field
                // below stays on one line.
                OutlinedTextField(
                    value = content, onValueChange = { content = it }, modifier = Modifier.fillMaxWidth(),
                    label = { Text("问题描述") },
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = contact, onValueChange = { contact = it }, modifier = Modifier.fillMaxWidth(),
                    label = { Text("联系方式") }, singleLine = true,
                )
                Spacer(Modifier.height(8.dp))
                Text(text = "已选 ${images.size} 张图片", color = LuyiColor.textSecondary, fontSize = 12.sp)
                PrimaryButton("选择图片", loading = model.busy, onClick = { pick.launch("image/*") })
            }
            // The content is trimmed, so input made only of spaces reaches submitFeedback as an
            // empty string. Any check for that happens in the model.
            PrimaryButton("提交反馈", loading = model.busy, onClick = {
                model.submitFeedback(ctx, content.trim(), contact.trim(), images) { ok ->
                    if (ok) {
                        content = ""
                        contact = ""
                        images = emptyList()
                        onBack()
                    }
                }
            })
            Spacer(Modifier.height(10.dp))
        }
    }
}

// 保护中心：说明卡 + 分节说明 + 反馈入口
@Composable
private fun MinorYouthCenterScreen(onBack: () -> Unit, onRefund: () -> Unit, onFeedback: () -> Unit) {
    // Has no model; the context is used only for the contact-support toast. Its two feedback rows
    // go through the parent's step changes.
    val ctx = LocalContext.current
    LuyiPage(title = "未成年人保护中心", onBack = onBack) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(LuyiDimen.pageH),
            verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
        ) {
            CardX {
                Text(
                    text = "平台重视未成年人的健康成长，以下为相关保护说明",
                    color = LuyiColor.textSecondary, fontSize = 13.sp, lineHeight = 19.sp,
                )
            }
            SectionHead("平台已采取的保护措施")
            CardX {
                MinorBullet("开启未成年人模式后，相关功能按平台规则受限")
            }
            SectionHead("家长可以怎么做")
            CardX {
                MinorBullet("协助孩子开启未成年人模式并妥善保管保护密码")
            }
            SectionHead("遇到问题怎么办")
            // padding = 0 lets the rows' own 14.dp padding and full-width click areas reach the
            // card edges.
            CardX(padding = 0) {
                MinorRow(title = "退款反馈入口", sub = "我的留存代充第三方去向交易明细，要求平台退款处理", onClick = onRefund)
                MinorRow(title = "一般问题反馈入口", sub = "其他有关未成年人保护的反馈、建议、投诉等", onClick = onFeedback)
                // The trailing lambda is this row's onClick. It only shows a toast pointing to the
                // help page and does not navigate.
                MinorRow(title = "联系客服", sub = "如仍有疑问，可联系平台客服", isLast = true) {
                    toast(ctx, "请前往帮助与客服页面联系平台客服")
                }
            }
            CardX {
                Text(
                    text = "平台将持续完善未成年人保护措施",
                    color = LuyiColor.textFaint, fontSize = 12.sp, lineHeight = 19.sp,
                )
            }
            Spacer(Modifier.height(10.dp))
        }
    }
}

// 项目符号行（primary 色点号 + 副文案多行换行）
@Composable
internal fun MinorBullet(text: String) {
    // Alignment.Top keeps the dot beside the first line when long text wraps onto several lines.
    Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp)) {
        Text(text = "·", color = LuyiColor.primary, fontSize = 13.sp)
        Spacer(Modifier.width(6.dp))
        Text(text = text, color = LuyiColor.textSecondary, fontSize = 12.sp, lineHeight = 19.sp)
    }
}
