/*
 * Draws the login page and connects its controls to LoginViewModel and to the NumberAuthManager,
 * WechatAuth and DouyinAuth helpers. LoginScreen keeps page-local state: the agreement checkbox,
 * one loading flag per social entry, and one-key readiness. Form fields, the mode, the countdown
 * and the loading flag live on the model, which the screen reads and writes directly. The main
 * button picks login or loginByPassword by model.mode. Each social entry checks the agreement
 * first, then calls oneKeyLogin, wechatLogin or douyinLogin. Those need an Activity context, raise
 * their loading flag, clear it in the auth callback and pass the result to the model. User-facing
 * messages go through showToast, either directly or via small callback factories.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.R
import com.jalralio.esports.core.auth.NumberAuthManager
import com.jalralio.esports.ui.common.DouyinAuth
import com.jalralio.esports.ui.common.WechatAuth
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.coroutines.launch

/**
 * 登录页：
 * 顶部渐变区、浮起白色登录卡、验证码/密码双模式、
 * 一键/微信/抖音聚合登录和协议确认。
 *
 * 登录成功后由 [onLoggedIn] 跳转。
 */
@Composable
fun LoginScreen(
    onLoggedIn: () -> Unit,
    onUserAgreement: () -> Unit = {},
    onPrivacyPolicy: () -> Unit = {},
    model: LoginViewModel = viewModel(),
) {
    // LocalContext supplies the context for toasts and for the Activity casts in the social login
    // helpers.
    val context = LocalContext.current
    // 协议勾选状态与各登录方式的加载状态均为页面局部状态
    // oneKeyReady 仅控制一键登录入口是否显示
    val agreed = remember { mutableStateOf(false) }
    val oneKeyLoading = remember { mutableStateOf(false) }
    val douyinLoading = remember { mutableStateOf(false) }
    val wechatLoading = remember { mutableStateOf(false) }
    // NumberAuthManager.isReady() is read only when this state is first created, and remember
    // keeps that value across recompositions. After that, only the polling effect below can turn
    // it true; nothing here turns it back to false.
    val oneKeyReady = remember { mutableStateOf(NumberAuthManager.isReady()) }
    // Coroutines started from this scope by wechatLogin and douyinLogin are tied to this
    // composition, so they are cancelled if LoginScreen leaves the composition.
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    // 一键登录可能尚未就绪：最多轮询 12 次、每次间隔 300ms，就绪后显示入口。
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // return@LaunchedEffect ends the whole effect, not just one repeat pass. If isReady()
        // stays false for all 12 checks, the one-key entry stays hidden for the life of this
        // composition. In the worst case the effect runs about 12 × 300 = 3600 ms, because a delay
        // also follows the last failed check.
        repeat(12) {
            if (NumberAuthManager.isReady()) {
                oneKeyReady.value = true
                return@LaunchedEffect
            }
            kotlinx.coroutines.delay(300)
        }
    }

    // The gradient header has a fixed height of 180dp. The column below takes the remaining height
    // and scrolls, so only the card area moves when the content is taller than the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LuyiColor.bg),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .background(Brush.linearGradient(listOf(LuyiColor.primaryLight, LuyiColor.primary, LuyiColor.primaryDeep))),
        ) {
            // A 180dp translucent circle anchored at the top-right corner of the 180dp header, so
            // it covers the full header height at that edge.
            Box(
                modifier = Modifier
                    .size(180.dp)
                    .align(Alignment.TopEnd)
                    .background(LuyiColor.white.copy(alpha = 0.08f), CircleShape),
            )
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(top = 18.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier
                        .size(66.dp)
                        .background(LuyiColor.white, RoundedCornerShape(20.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Image(
                        painter = painterResource(R.drawable.luyi_logo),
                        contentDescription = "星河竞技",
                        modifier = Modifier.size(52.dp),
                    )
                }
                Spacer(modifier = Modifier.height(14.dp))
                Text(
                    text = "星河竞技",
                    color = LuyiColor.white,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Black,
                )
            }
        }

        // imePadding comes after verticalScroll, so the keyboard inset pads the scrolled content
        // rather than the viewport. The fields can then be scrolled above the keyboard.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .imePadding(),
        ) {
            // The -34dp offset moves the card up over the bottom of the header. offset does not
            // change measured size, so the 34dp the card would have occupied stays as blank space
            // below it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .offset(y = (-34).dp)
                    .padding(horizontal = 20.dp)
                    .background(LuyiColor.white, RoundedCornerShape(LuyiDimen.radiusXl))
                    .padding(horizontal = 18.dp, vertical = 18.dp),
            ) {
            Text(
                text = "手机号登录",
                color = LuyiColor.text,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "未注册的手机号将自动创建账号",
                color = LuyiColor.textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )

            Spacer(modifier = Modifier.height(16.dp))

            // 存在待绑定票据时显示绑定提示
            if (model.bindTicket != null && model.bindHint.isNotBlank()) {
                // The hint appears only when the ticket is set and bindHint is not blank. A ticket
                // with a blank hint shows nothing.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(LuyiColor.primarySoft, RoundedCornerShape(LuyiDimen.radius))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = model.bindHint,
                        color = LuyiColor.primary,
                        fontSize = 12.sp,
                        lineHeight = 18.sp,
                    )
                }
                Spacer(modifier = Modifier.height(14.dp))
            }

            // Modes are the plain strings "sms" and "pwd". Any other model.mode value leaves both
            // tabs unselected and falls into the verification-code branch below.
            Row(verticalAlignment = Alignment.CenterVertically) {
                LoginModeTab(
                    title = "验证码登录",
                    selected = model.mode == "sms",
                    onClick = { model.switchMode("sms") },
                )
                LoginModeTab(
                    title = "密码登录",
                    selected = model.mode == "pwd",
                    onClick = { model.switchMode("pwd") },
                )
            }

            // The phone field below keeps only digits and stops at 11 characters. For example,
            // pasting "+86 138 0013 8000" gives the digits 8613800138000, which are cut to
            // "86138001380". Every edit also calls model.resetProtect().
            Spacer(modifier = Modifier.height(16.dp))

            // 手机号 OutlinedTextField
            OutlinedTextField(
                value = model.phone,
                onValueChange = {
                    model.phone = it.filter(Char::isDigit).take(11)
                    model.resetProtect()
                },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("请输入手机号") },
                leadingIcon = { Icon(Icons.Filled.Phone, contentDescription = null) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
                shape = RoundedCornerShape(LuyiDimen.radius),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = LuyiColor.primary,
                    unfocusedBorderColor = LuyiColor.line,
                ),
            )

            Spacer(modifier = Modifier.height(14.dp))

            // 验证码 / 密码 OutlinedTextField + 获取验证码 TextButton
            if (model.mode == "pwd") {
                // The password is stored exactly as typed, with no filtering or length cap, unlike
                // the phone and code fields.
                OutlinedTextField(
                    value = model.password,
                    onValueChange = { model.password = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("请输入密码") },
                    leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                    shape = RoundedCornerShape(LuyiDimen.radius),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = LuyiColor.primary,
                        unfocusedBorderColor = LuyiColor.line,
                    ),
                )
                // When the model flags protectNeeded in password mode, an extra SMS field and send
                // button appear. Its six-digit value is passed to loginByPassword when the button
                // is pressed.
                if (model.protectNeeded) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = model.protectMsg,
                        color = LuyiColor.warning,
                        fontSize = 12.sp,
                        lineHeight = 18.sp,
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Input is limited to digits and cut to six characters. Typing
                        // "12a3456789" stores "123456".
                        OutlinedTextField(
                            value = model.smsVerify,
                            onValueChange = { model.smsVerify = it.filter(Char::isDigit).take(6) },
                            modifier = Modifier.weight(1f),
                            placeholder = { Text("请输入短信验证码") },
                            leadingIcon = { Icon(Icons.Filled.Sms, contentDescription = null) },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                            singleLine = true,
                            shape = RoundedCornerShape(LuyiDimen.radius),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = LuyiColor.primary,
                                unfocusedBorderColor = LuyiColor.line,
                            ),
                        )
                        // Same sendSms call as the code-login row. model.canSend controls both the
                        // enabled state and the label colour. While model.countdown is above zero
                        // the label shows it, e.g. 45 becomes "45s".
                        TextButton(
                            onClick = { model.sendSms(smsSendCallback(context)) },
                            modifier = Modifier.width(112.dp),
                            enabled = model.canSend,
                        ) {
                            Text(
                                text = if (model.countdown > 0) "${model.countdown}s" else "获取验证码",
                                color = if (model.canSend) LuyiColor.primary else LuyiColor.textFaint,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            } else {
                // The default branch: a code field and a send button side by side. The field takes
                // the spare width through weight(1f), and the button is fixed at 112dp.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Digits only, at most six, the same rule as the protection field.
                    OutlinedTextField(
                        value = model.code,
                        onValueChange = { model.code = it.filter(Char::isDigit).take(6) },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text("请输入验证码") },
                        leadingIcon = { Icon(Icons.Filled.Sms, contentDescription = null) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        singleLine = true,
                        shape = RoundedCornerShape(LuyiDimen.radius),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = LuyiColor.primary,
                            unfocusedBorderColor = LuyiColor.line,
                        ),
                    )
                    TextButton(
                        onClick = { model.sendSms(smsSendCallback(context)) },
                        modifier = Modifier.width(112.dp),
                        enabled = model.canSend,
                    ) {
                        Text(
                            text = if (model.countdown > 0) "${model.countdown}s" else "获取验证码",
                            color = if (model.canSend) LuyiColor.primary else LuyiColor.textFaint,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            // The login button below stays tappable while the agreement is unchecked, so the toast
            // can explain why nothing happened. It is disabled only while model.loading is true.
            Spacer(modifier = Modifier.height(22.dp))

            // 登录 Button（48dp 胶囊形）
            // 协议必须勾选，否则提示 Toast（未勾选前按钮仍可点，但提示）
            Button(
                onClick = {
                    if (!agreed.value) {
                        showToast(context, "请先阅读并同意《用户协议》与《隐私政策》")
                    } else if (model.mode == "pwd") {
                        // smsVerify is sent only while protectNeeded is true; otherwise an empty
                        // string is sent. Digits left over from an earlier protection prompt
                        // therefore do not go out once the flag is false.
                        model.loginByPassword(passwordLoginCallback(context), onLoggedIn, if (model.protectNeeded) model.smsVerify else "")
                    } else {
                        // Every non-"pwd" mode uses the code-login path. Model messages come back
                        // through loginCallback as toasts, and onLoggedIn is handed to the model
                        // to call.
                        model.login(loginCallback(context), onLoggedIn)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = !model.loading,
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = LuyiColor.primary,
                ),
            ) {
                // The label changes to the loading text while model.loading is true. The disabled
                // button stops a second submit during that time.
                Text(
                    text = if (model.loading) "登录中…" else "登 录",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // 其他登录方式（分隔条 + 微信/一键/抖音入口）。
            Spacer(modifier = Modifier.height(18.dp))
            // Two 1dp lines with weight(1f) share the width left beside the centred caption
            // equally.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(1.dp)
                        .background(LuyiColor.line),
                )
                Text(
                    modifier = Modifier.padding(horizontal = 10.dp),
                    text = "其他登录方式",
                    color = LuyiColor.textFaint,
                    fontSize = 12.sp,
                )
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(1.dp)
                        .background(LuyiColor.line),
                )
            }

            Spacer(modifier = Modifier.height(18.dp))

            // Each social entry is disabled while model.loading is set or either other entry is
            // loading. Its own loading flag disables it inside SocialLoginItem, so only one social
            // flow from this row runs at a time.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // painterResource is read during composition inside the Row, which is why the
                // icons are loaded here rather than in the click helpers.
                val wechatIcon = painterResource(R.drawable.ic_brand_wechat)
                SocialLoginItem(
                    label = "微信",
                    painter = wechatIcon,
                    activeColor = LuyiColor.success,
                    loading = wechatLoading.value,
                    enabled = !model.loading && !oneKeyLoading.value && !douyinLoading.value,
                    onClick = { onWechatLoginClick(agreed, context, wechatLoading, scope, model, onLoggedIn) },
                )
                // The one-key entry and its leading spacer are added only when oneKeyReady is
                // true. Either way, the visible entries are 40dp apart.
                if (oneKeyReady.value) {
                    Spacer(modifier = Modifier.width(40.dp))
                    // rememberVectorPainter keeps the same painter for the icon across
                    // recompositions.
                    val oneKeyIcon = rememberVectorPainter(image = Icons.Filled.PhoneAndroid)
                    SocialLoginItem(
                        label = "一键登录",
                        painter = oneKeyIcon,
                        activeColor = LuyiColor.primary,
                        loading = oneKeyLoading.value,
                        enabled = !model.loading && !wechatLoading.value && !douyinLoading.value,
                        onClick = { onOneKeyLoginClick(agreed, context, oneKeyLoading, model, onLoggedIn) },
                    )
                }
                Spacer(modifier = Modifier.width(40.dp))
                val douyinIcon = painterResource(R.drawable.ic_brand_douyin)
                // This entry does its agreement check inline and then calls douyinLogin. It
                // follows the same rule as onWechatLoginClick.
                SocialLoginItem(
                    label = "抖音",
                    painter = douyinIcon,
                    activeColor = LuyiColor.text,
                    loading = douyinLoading.value,
                    enabled = !model.loading && !oneKeyLoading.value && !wechatLoading.value,
                    onClick = {
                        if (!agreed.value) {
                            showToast(context, "请先阅读并同意《用户协议》与《隐私政策》")
                        } else {
                            douyinLogin(context, douyinLoading, scope, model, onLoggedIn)
                        }
                    },
                )
            }
            Spacer(modifier = Modifier.height(4.dp))

            // The whole row toggles agreed. The Checkbox has onCheckedChange = null, so it only
            // shows the state and the row receives the tap. The two links run onUserAgreement and
            // onPrivacyPolicy through their own clickable modifiers.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { agreed.value = !agreed.value }
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(
                    checked = agreed.value,
                    onCheckedChange = null,
                    modifier = Modifier.size(22.dp),
                    colors = CheckboxDefaults.colors(checkedColor = LuyiColor.primary),
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The plain text is darker once agreed is true and faint before that. The link
                // texts keep the primary colour in both states.
                Text(
                    text = "我已阅读并同意",
                    color = if (agreed.value) LuyiColor.textSecondary else LuyiColor.textFaint,
                    fontSize = 12.sp,
                )
                Text(
                    text = "《用户协议》",
                    modifier = Modifier.clickable(onClick = onUserAgreement),
                    color = LuyiColor.primary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    text = "与",
                    color = if (agreed.value) LuyiColor.textSecondary else LuyiColor.textFaint,
                    fontSize = 12.sp,
                )
                // weight(1f, fill = false) lets this last link shrink to the width left in the row
                // instead of pushing past it, without stretching it when there is room.
                Text(
                    text = "《隐私政策》",
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .clickable(onClick = onPrivacyPolicy),
                    color = LuyiColor.primary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
            }

            }

            // This notice sits outside the card but inside the scrolling column, so it scrolls
            // with the form.
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "未成年人禁止使用本平台服务",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 20.dp),
                color = LuyiColor.textFaint,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * A text tab with an underline bar. The bar is 0dp wide when not selected but keeps its 2dp
 * height, so switching tabs does not change the tab height or shift the fields below.
 */
@Composable
private fun LoginModeTab(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(end = 26.dp, top = 2.dp, bottom = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = title,
            fontSize = 15.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            color = if (selected) LuyiColor.text else LuyiColor.textSecondary,
        )
        Spacer(modifier = Modifier.height(5.dp))
        Box(
            modifier = Modifier
                .width(if (selected) 28.dp else 0.dp)
                .height(2.dp)
                .background(if (selected) LuyiColor.primary else Color.Transparent, RoundedCornerShape(1.dp)),
        )
    }
}

/**
 * A round icon button with a caption. Clicks are disabled when enabled is false or loading is
 * true. While loading, a spinner replaces the icon. Tint and caption colour follow only enabled,
 * so a loading item keeps its active caption colour.
 */
@Composable
private fun SocialLoginItem(
    label: String,
    painter: Painter,
    activeColor: Color,
    loading: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .clickable(enabled = enabled && !loading, onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(54.dp)
                .background(LuyiColor.white, CircleShape)
                .border(1.dp, LuyiColor.line, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The spinner is 20dp inside the 54dp circle, smaller than the 26dp icon it replaces.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = LuyiColor.primary,
                    strokeWidth = 2.dp,
                )
            } else {
                Icon(
                    painter = painter,
                    contentDescription = label,
                    modifier = Modifier.size(26.dp),
                    tint = if (enabled) activeColor else LuyiColor.textFaint,
                )
            }
        }
        Spacer(modifier = Modifier.height(7.dp))
        Text(
            text = label,
            color = if (enabled) LuyiColor.textSecondary else LuyiColor.textFaint,
            fontSize = 12.sp,
        )
    }
}

/**
 * Each call builds a new lambda that captures context and shows the message as a short toast. The
 * login, password and one-key factories below behave the same way for their flows.
 */
private fun smsSendCallback(context: Context): (String) -> Unit = { message ->
    showToast(context, message)
}

private fun loginCallback(context: Context): (String) -> Unit = { message ->
    showToast(context, message)
}

private fun passwordLoginCallback(context: Context): (String) -> Unit = { message ->
    showToast(context, message)
}

private fun oneKeyLoginCallback(context: Context): (String) -> Unit = { message ->
    showToast(context, message)
}

/**
 * Uses Toast.LENGTH_SHORT and shows the toast right away. It is internal, so other files in the
 * module can call it.
 */
internal fun showToast(context: Context, message: String) {
    android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
}

/** 微信入口点击：协议未勾选时提示，否则发起微信登录。 */
internal fun onWechatLoginClick(
    agreed: androidx.compose.runtime.MutableState<Boolean>,
    context: Context,
    wechatLoading: androidx.compose.runtime.MutableState<Boolean>,
    scope: kotlinx.coroutines.CoroutineScope,
    model: LoginViewModel,
    onLoggedIn: () -> Unit,
) {
    // Nothing starts until the agreement is checked. Otherwise the toast is the only effect and
    // wechatLoading is not touched.
    if (!agreed.value) {
        showToast(context, "请先阅读并同意《用户协议》与《隐私政策》")
    } else {
        wechatLogin(context, wechatLoading, scope, model, onLoggedIn)
    }
}

/** 一键登录入口点击：协议未勾选时提示，否则发起一键登录。 */
internal fun onOneKeyLoginClick(
    agreed: androidx.compose.runtime.MutableState<Boolean>,
    context: Context,
    oneKeyLoading: androidx.compose.runtime.MutableState<Boolean>,
    model: LoginViewModel,
    onLoggedIn: () -> Unit,
) {
    // Same agreement gate as the WeChat entry, placed in front of oneKeyLogin.
    if (!agreed.value) {
        showToast(context, "请先阅读并同意《用户协议》与《隐私政策》")
    } else {
        oneKeyLogin(context, oneKeyLoading, model, onLoggedIn)
    }
}

/**
 * 一键登录：需要当前 Activity，通过 NumberAuthManager 唤起授权页；
 * 成功后把返回结果交给 LoginViewModel 登录。
 */
private fun oneKeyLogin(
    context: Context,
    loadingState: androidx.compose.runtime.MutableState<Boolean>,
    model: LoginViewModel,
    onLoggedIn: () -> Unit,
) {
    // LocalContext is not always an Activity itself; a ContextWrapper, for example, makes this
    // cast give null. The toast then points the user to code login and nothing else happens.
    val activity = context as? android.app.Activity
    if (activity == null) {
        showToast(context, "一键登录暂不可用，请使用验证码登录")
        return
    }
    // 一键登录尚未就绪时直接提示
    if (!NumberAuthManager.isReady()) {
        showToast(context, "一键登录还没准备好，请稍候或使用验证码登录")
        return
    }
    // There is no early return on loadingState here. Repeat taps are instead blocked by
    // SocialLoginItem ignoring clicks while loading is true. The flag is cleared at the start of
    // the callback on both success and failure.
    loadingState.value = true
    NumberAuthManager.login(activity) { success, payloadOrToken ->
        loadingState.value = false
        if (success) {
            // payloadOrToken is passed to loginByOneKey unchanged, and onLoggedIn is left to the
            // model to call.
            model.loginByOneKey(payloadOrToken, oneKeyLoginCallback(context), onLoggedIn)
        } else if (payloadOrToken.isNotBlank()) {
            // On failure, a blank payload gives no message at all; the spinner just stops.
            showToast(context, payloadOrToken)
        }
    }
}

/**
 * 微信登录：通过 WechatAuth 发起授权，回调拿到 token 后
 * 交给 LoginViewModel 登录。
 */
private fun wechatLogin(
    context: Context,
    loadingState: androidx.compose.runtime.MutableState<Boolean>,
    scope: kotlinx.coroutines.CoroutineScope,
    model: LoginViewModel,
    onLoggedIn: () -> Unit,
) {
    // Returns at once if a WeChat flow is already marked as running, so a second call cannot start
    // another authorisation.
    if (loadingState.value) return
    val activity = context as? android.app.Activity
    if (activity == null) {
        showToast(context, "微信登录暂不可用，请使用验证码登录")
        return
    }
    loadingState.value = true
    // In the callback, a non-null error takes priority and is shown as a toast. A null or blank
    // token with no error ends the flow silently, with only the loading flag cleared.
    WechatAuth.login(activity) { token, error ->
        loadingState.value = false
        if (error != null) {
            showToast(context, error)
        } else if (!token.isNullOrBlank()) {
            // loginByWechat runs in the screen's coroutine scope, so it is cancelled if
            // LoginScreen leaves the composition before it finishes.
            scope.launch { loginByWechat(model, token, context, onLoggedIn) }
        }
    }
}

/**
 * 抖音登录：通过 DouyinAuth 发起授权，回调拿到 token 后
 * 交给 LoginViewModel 登录。
 */
private fun douyinLogin(
    context: Context,
    loadingState: androidx.compose.runtime.MutableState<Boolean>,
    scope: kotlinx.coroutines.CoroutineScope,
    model: LoginViewModel,
    onLoggedIn: () -> Unit,
) {
    // Same duplicate-call guard as wechatLogin, using the Douyin loading flag.
    if (loadingState.value) return
    val activity = context as? android.app.Activity
    if (activity == null) {
        showToast(context, "抖音登录暂不可用，请使用验证码登录")
        return
    }
    loadingState.value = true
    DouyinAuth.login(activity) { token, error ->
        loadingState.value = false
        if (error != null) {
            showToast(context, error)
        } else if (!token.isNullOrBlank()) {
            // LoginScreenDouyinLogin(...) is passed to launch as its block, so it must return a
            // suspend CoroutineScope.() -> Unit. That block then runs in the screen's scope, just
            // as loginByWechat does for WeChat.
            scope.launch(block = LoginScreenDouyinLogin(model, token, context, onLoggedIn))
        }
    }
}
