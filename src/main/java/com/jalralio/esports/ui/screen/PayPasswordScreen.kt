/*
 * Runs the screen for setting, changing or SMS-resetting a six-digit payment password.
 * PayPasswordViewModel state (loading, error, hasPassword, submitting, counting, countdown, flash)
 * decides which cards and labels show, while remembered local strings hold what the user types.
 * Every input goes through PwdField or CodeField, which keep only digits and at most six of them.
 * On submit the screen checks the input with validatePwd before calling vm.setPassword or
 * vm.reset, and passes a lambda that clears the fields. vm.load runs once on entry and again from
 * the error retry, and flash messages become toasts and are then cleared.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.GhostButton
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/** 校验新支付密码：6 位数字且两次一致。返回错误提示，合法返回 null。*/
private fun validatePwd(pwd: String, pwdConfirm: String): String? = when {
    // matches needs the whole string to be exactly six digits, so "12345" gets the length message
    // here. The length check comes first, so short input never reaches the mismatch message below.
    !pwd.matches(Regex("\\d{6}")) -> "支付密码需为 6 位数字"
    // Reached only when pwd is six digits. For example, "123456" against "123465" gives this
    // message.
    pwd != pwdConfirm -> "两次输入的密码不一致"
    else -> null
}

@Composable
fun PayPasswordScreen(onBack: () -> Unit, vm: PayPasswordViewModel = viewModel()) {
    // Kept for the toast calls made later from click lambdas and the flash effect, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    // 「短信重置」区展开状态（只有已设置密码才会出现入口）。
    var showReset by remember { mutableStateOf(false) }
    // These field values are kept with remember, so they live only while this composable stays in
    // composition.
    var oldPwd by remember { mutableStateOf("") }
    var newPwd by remember { mutableStateOf("") }
    var newPwdConfirm by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var resetPwd by remember { mutableStateOf("") }
    var resetPwdConfirm by remember { mutableStateOf("") }

    // 首次进入拉一次状态。
    LaunchedEffect(Unit) { vm.load() }
    // The effect restarts whenever flash changes. A non-null message is toasted once and then set
    // back to null. That null restarts the effect, which does nothing, so the next message, even
    // the same text, can show again.
    LaunchedEffect(vm.flash) { vm.flash?.let { toast(context, it); vm.flash = null } }

    LuyiPage(title = "支付密码", onBack = onBack) {
        Column(
            Modifier.fillMaxWidth().padding(LuyiDimen.pageH),
            verticalArrangement = Arrangement.spacedBy(LuyiDimen.cardGap),
        ) {
            // The branches have a priority order: loading hides everything, then an error replaces
            // the form, and only the else branch shows the cards.
            when {
                vm.loading -> LoadingBox()
                // vm.error is read a second time here, so the fallback text covers a null at that
                // read. The retry lambda reruns the same load as the first entry.
                vm.error != null -> ErrorBox(vm.error ?: "加载失败") { vm.load() }
                else -> {
                    // ── 设置 / 修改支付密码 ──
                    CardX {
                        Column(Modifier.fillMaxWidth()) {
                            Text(
                                if (vm.hasPassword) "修改支付密码" else "设置支付密码",
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                color = LuyiColor.text,
                            )
                            Spacer(Modifier.height(6.dp))
                            Text(
                                "支付密码为 6 位数字，用于提现、下单支付等资金操作，请勿与登录密码相同",
                                color = LuyiColor.textSecondary,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            // 已设置才需要原支付密码；首次设置不出现「原密码」。
                            if (vm.hasPassword) {
                                Spacer(Modifier.height(12.dp))
                                // The original-password field appears only when a password exists.
                                // A first-time set has no old value to enter.
                                PwdField(oldPwd, { oldPwd = it }, "请输入原支付密码")
                            }
                            Spacer(Modifier.height(12.dp))
                            PwdField(newPwd, { newPwd = it }, "请输入 6 位数字")
                            Spacer(Modifier.height(12.dp))
                            PwdField(newPwdConfirm, { newPwdConfirm = it }, "请再次输入")
                            Spacer(Modifier.height(16.dp))
                            PrimaryButton(
                                if (vm.hasPassword) "确认修改" else "确认设置",
                                loading = vm.submitting,
                                onClick = {
                                    if (vm.hasPassword && !oldPwd.matches(Regex("\\d{6}"))) {
                                        toast(context, "请输入原支付密码"); return@PrimaryButton
                                    }
                                    validatePwd(newPwd, newPwdConfirm)?.let { toast(context, it); return@PrimaryButton }
                                    vm.setPassword(newPwd, if (vm.hasPassword) oldPwd else "") {
                                        // The lambda clears all three change fields, so the next
                                        // attempt starts empty.
                                        oldPwd = ""; newPwd = ""; newPwdConfirm = ""
                                    }
                                },
                            )
                            // 忘记原密码 → 进入短信重置区。
                            if (vm.hasPassword) {
                                Spacer(Modifier.height(10.dp))
                                Row(
                                    Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Center,
                                ) {
                                    // This toggles the reset card below. The card lives outside
                                    // this CardX, so it opens as a separate card.
                                    TextButton(onClick = { showReset = !showReset }) {
                                        Text("忘记原密码？短信重置",
                                            color = LuyiColor.primary,
                                            style = MaterialTheme.typography.bodySmall,
                                            fontWeight = FontWeight.SemiBold)
                                    }
                                }
                            }
                        }
                    }

                    // ── 短信重置支付密码（忘记原密码，仅已设密码可见）──
                    if (vm.hasPassword && showReset) {
                        // Needs both hasPassword and showReset. If hasPassword becomes false, the
                        // card hides, but showReset keeps its value.
                        CardX {
                            Column(Modifier.fillMaxWidth()) {
                                SectionHead("短信重置")
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // weight(1f) gives the code field whatever width the button
                                    // leaves in the row.
                                    CodeField(code, { code = it }, "短信验证码", Modifier.weight(1f))
                                    Spacer(Modifier.width(10.dp))
                                    // While counting the button is disabled and shows
                                    // vm.countdown, e.g. "42s 后重发". vm.sendCode is called only
                                    // when the button is enabled.
                                    GhostButton(
                                        if (vm.counting) "${vm.countdown}s 后重发" else "获取验证码",
                                        enabled = !vm.counting,
                                        onClick = { vm.sendCode() },
                                    )
                                }
                                Spacer(Modifier.height(12.dp)); PwdField(resetPwd, { resetPwd = it }, "请输入新支付密码")
                                Spacer(Modifier.height(12.dp)); PwdField(resetPwdConfirm, { resetPwdConfirm = it }, "请再次输入")
                                Spacer(Modifier.height(8.dp))
                                Text("验证码将发送到绑定手机号", color = LuyiColor.textSecondary,
                                    style = MaterialTheme.typography.labelSmall)
                                Spacer(Modifier.height(14.dp))
                                PrimaryButton(
                                    "确认重置",
                                    loading = vm.submitting,
                                    onClick = {
                                        if (!code.matches(Regex("\\d{6}"))) {
                                            toast(context, "请输入短信验证码"); return@PrimaryButton
                                        }
                                        validatePwd(resetPwd, resetPwdConfirm)?.let { toast(context, it); return@PrimaryButton }
                                        vm.reset(code, resetPwd) {
                                            // After reset the fields are cleared and the card
                                            // collapses by setting showReset back to false.
                                            code = ""; resetPwd = ""; resetPwdConfirm = ""; showReset = false
                                        }
                                    },
                                )
                            }
                        }
                    }
                }
            }
            // This sits outside the when, so the bottom gap appears in the loading, error and
            // content states alike.
            Spacer(Modifier.height(20.dp))
        }
    }
}

/** 数字+隐藏输入的支付密码输入框（最多 6 位）。*/
@Composable
private fun PwdField(value: String, onValueChange: (String) -> Unit, placeholder: String) {
    // The keyboard type alone does not stop pasted text. onValueChange filters first and then
    // truncates, so pasting "12a34567" stores "123456". PasswordVisualTransformation only masks
    // what is shown, and the state still holds the digits.
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(it.filter(Char::isDigit).take(6)) },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(placeholder, color = LuyiColor.textFaint, fontSize = 14.sp) },
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        singleLine = true,
        shape = RoundedCornerShape(LuyiDimen.radius),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = LuyiColor.primary,
            unfocusedBorderColor = LuyiColor.line,
        ),
    )
}

/**
 * Uses the same six-digit filter as PwdField, but the code stays visible and the keyboard is
 * Number rather than NumberPassword. The caller's modifier is passed through so the row can apply
 * weight.
 */
@Composable
private fun CodeField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(it.filter(Char::isDigit).take(6)) },
        modifier = modifier,
        placeholder = { Text(placeholder, color = LuyiColor.textFaint, fontSize = 14.sp) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
        shape = RoundedCornerShape(LuyiDimen.radius),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = LuyiColor.primary,
            unfocusedBorderColor = LuyiColor.line,
        ),
    )
}
