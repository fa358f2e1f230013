/*
 * Renders an editable profile form over a ProfileEditViewModel, where every input writes straight
 * into a model property and the model does the loading, uploading and saving. The screen loads the
 * model once on entry. It shows a loading box or an error box while those states hold, and
 * otherwise shows the form. Transient messages arrive through model.flash, are shown as a toast
 * and are then cleared. Saving hands onSaved to model.save as its completion callback.
 * openDatePicker wraps the framework DatePickerDialog so that birthdays are read and written as
 * zero-padded year-month-day strings.
 */
package com.jalralio.esports.ui.screen

import android.app.DatePickerDialog
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.Chip
import com.jalralio.esports.ui.common.ChoiceChips
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.Field
import com.jalralio.esports.ui.common.GhostButton
import com.jalralio.esports.ui.common.IntNumField
import com.jalralio.esports.ui.common.LabeledInput
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiDimen
import java.util.Calendar

/**
 * The opt-in is required by ExposedDropdownMenuBox. The default model comes from viewModel(), so
 * it is scoped to the nearest ViewModelStoreOwner and keeps its field values across
 * recompositions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileEditScreen(
    onBack: () -> Unit,
    onSaved: () -> Unit = {},
    model: ProfileEditViewModel = viewModel()
) {
    val context = LocalContext.current
    // The photo picker returns a null uri when the user cancels, so the let skips the upload in
    // that case; a picked image is passed to the model together with the screen's context.
    val launchBg = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { model.uploadBackground(context, it) }
    }
    val launchAvatar = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { model.uploadAvatar(context, it) }
    }

    // Keyed on Unit, this effect runs once when the screen enters composition, not on
    // recomposition. Later reloads come only from the error box's retry and the refresh button.
    LaunchedEffect(Unit) { model.load() }
    // Keying the effect on the current flash value restarts it whenever the model posts a new
    // message. Setting flash to null changes the key again, and that second run finds nothing to
    // show. Because of the clear, posting the same text twice still counts as a change.
    val f = model.flash
    LaunchedEffect(f) {
        model.flash?.let { toast(context, it); model.flash = null }
    }

    LuyiPage("编辑资料", onBack) {
        // Loading is checked before error, so a reload that is in progress hides a previous error
        // until it finishes.
        when {
            model.loading -> LoadingBox()
            model.error != null -> ErrorBox("加载失败：${model.error}", { model.load() })
            else -> Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = LuyiDimen.pageH)
            ) {
                CardX {
                    // 提示
                    Row(Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
                        Chip("背景选图 不压缩 保持原比例 仅裁切")
                    }
                    // Input is truncated to 100 UTF-16 chars, so pasting 120 characters keeps only
                    // the first 100.
                    LabeledInput("个人简介", model.intro, "写点什么介绍自己") { model.intro = it.take(100) }
                    Field("主页背景图") {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            GhostButton("从相册选择") {
                                // ImageOnly limits the system picker to images for the background.
                                launchBg.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                            }
                        }
                    }
                    Field("头像") {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            GhostButton("更换头像") {
                                // Same picker setup as the background, but the result goes to
                                // uploadAvatar.
                                launchAvatar.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                            }
                            Spacer(Modifier.width(12.dp))
                            GhostButton("刷新") { model.load() }
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                // 用户名 / 介绍 / 性别 / 生日，所在地 / 家乡 / 学校
                CardX {
                    ProfileEditContent(model, context)
                    Spacer(Modifier.height(12.dp))
                    // ProfileEditContent(model) is evaluated once per model instance and cached by
                    // remember. The cached result is then invoked on every composition of this
                    // card.
                    remember(model) { ProfileEditContent(model) }()
                }
                Spacer(Modifier.height(12.dp))
                CardX {
                    // 生日：系统日期选择器
                    Field("生日") {
                        // A blank birthday shows the placeholder label instead of an empty button.
                        GhostButton(model.birthday.ifBlank { "选择日期" }) {
                            // The current birthday seeds the dialog, and the picked string
                            // replaces it on confirm.
                            openDatePicker(context, model.birthday) { model.birthday = it }
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                CardX {
                    LabeledInput("王者荣耀昵称", model.honorNickname, placeholder = "峡谷玩家") {
                        model.honorNickname = it
                    }
                    LabeledInput("游戏大区", model.gameRegion, "安卓/iOS 等") {
                        model.gameRegion = it
                    }
                    // 段位（平台/大区/段位/图标/星数）
                    Text("段位", style = MaterialTheme.typography.labelLarge)
                    // Open/closed state lives only in composition, not in the model, so the menu
                    // starts closed whenever this screen is recreated.
                    var rankExpanded by remember { mutableStateOf(false) }
                    // The stored key is mapped to its display name. A key that no option matches
                    // is shown raw; for example, a key "x" with no matching option displays "x". A
                    // blank key shows the unselected label.
                    val rankValue = model.rankOptions
                        .firstOrNull { it.key == model.gameRank }?.name
                        ?: model.gameRank.ifBlank { "（未选择）" }
                    ExposedDropdownMenuBox(
                        expanded = rankExpanded,
                        onExpandedChange = { rankExpanded = it },
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
                    ) {
                        // The field is read-only with a no-op onValueChange, so only a menu item
                        // can change the rank. menuAnchor positions the menu under this field.
                        OutlinedTextField(
                            value = rankValue,
                            onValueChange = {},
                            readOnly = true,
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = rankExpanded) },
                            modifier = Modifier.menuAnchor().fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            singleLine = true
                        )
                        ExposedDropdownMenu(
                            expanded = rankExpanded,
                            onDismissRequest = { rankExpanded = false }
                        ) {
                            // Choosing an item stores the option's key, not its name, and closes
                            // the menu.
                            model.rankOptions.forEach { opt ->
                                DropdownMenuItem(
                                    text = { Text(opt.name) },
                                    onClick = {
                                        model.gameRank = opt.key
                                        rankExpanded = false
                                    }
                                )
                            }
                        }
                    }
                    // 平台 / 大区 / 段位 / 段位图标 & 星数
                    Field("平台") {
                        // A blank rankPartition is only displayed as the Android chip; the model
                        // keeps the blank value until a chip is actually tapped.
                        ChoiceChips(
                            options = listOf("iOS", "安卓"),
                            labels = mapOf("QQ" to "QQ", "Wechat" to "微信", "iOS" to "iOS", "安卓" to "安卓"),
                            selected = model.rankPartition.ifBlank { "安卓" },
                            onChange = { model.rankPartition = it }
                        )
                    }
                    // 大区说明弹窗（点击“?”展开）
                    var showRegionHint by remember { mutableStateOf(false) }
                    Row(Modifier.fillMaxWidth().padding(bottom = 6.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Text("大区", style = MaterialTheme.typography.labelLarge)
                        Spacer(Modifier.width(6.dp))
                        // An 18dp circular hit target; tapping it opens the region explanation
                        // dialog below.
                        Box(
                            Modifier
                                .size(18.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.surfaceVariant)
                                .clickable { showRegionHint = true },
                            contentAlignment = Alignment.Center
                        ) {
                            Text("?", style = MaterialTheme.typography.labelSmall)
                        }
                    }
                    // Same display-only default as the platform chips: blank shows the WeChat
                    // region, but nothing is written until the user taps.
                    ChoiceChips(
                        options = listOf("微信区", "QQ区"),
                        labels = mapOf("微信区" to "微信区", "QQ区" to "QQ区"),
                        selected = model.rankRegion.ifBlank { "微信区" },
                        onChange = { model.rankRegion = it }
                    )
                    if (showRegionHint) {
                        // The dialog text is chosen by exact equality with the Android label, so
                        // any other partition value gets the shorter text.
                        AlertDialog(
                            onDismissRequest = { showRegionHint = false },
                            title = { Text("大区选择说明") },
                            text = {
                                Text(
                                    if (model.rankPartition == "安卓")
                                        "安卓：\n• 微信区：微信登录王者荣耀\n• QQ区：QQ登录王者荣耀\n\niOS：\n• 微信区：微信登录王者荣耀\n• QQ区：QQ登录王者荣耀"
                                    else
                                        "iOS：\n• 微信区：微信登录王者荣耀\n• QQ区：QQ登录王者荣耀"
                                )
                            },
                            confirmButton = {
                                TextButton(onClick = { showRegionHint = false }) {
                                    Text("知道了")
                                }
                            }
                        )
                    }
                    // singleLine = false lets long icon URLs wrap instead of scrolling
                    // horizontally.
                    LabeledInput("段位图标链接", model.rankIcon, "https://...", singleLine = false) {
                        model.rankIcon = it
                    }
                    IntNumField("段位星数", model.rankStar, 0) { model.rankStar = it }
                }
                Spacer(Modifier.height(16.dp))
                // The saving flag drives the button's loading state. onSaved is passed through to
                // model.save as the callback it invokes.
                PrimaryButton(
                    "保存",
                    loading = model.saving,
                    onClick = { model.save { onSaved() } }
                )
                BottomSpacer()
            }
        }
    }
}

/** 触发系统日期选择器 */
internal fun openDatePicker(context: Context, initial: String, onPick: (String) -> Unit) {
    // Calendar starts at the current date, which stays in effect when the initial string is blank
    // or malformed.
    val cal = Calendar.getInstance()
    // Only a strict four-two-two digit pattern is parsed. Partial or differently separated strings
    // fall back to today.
    if (initial.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) {
        val p = initial.split("-")
        // Calendar months are zero-based, so input month 03 becomes index 2. Calendar is lenient
        // by default, so an out-of-range part such as month 13 rolls into the next year rather
        // than throwing.
        runCatching { cal.set(p[0].toInt(), p[1].toInt() - 1, p[2].toInt()) }
    }
    // The listener receives a zero-based month, so it adds 1 back. Padding keeps the same
    // fixed-width format the parser accepts: month index 0 with day 7 produces "-01-07" at the end
    // of the string.
    DatePickerDialog(
        context,
        { _, y, m, d ->
            onPick("%04d-%02d-%02d".format(y, m + 1, d))
        },
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH),
        cal.get(Calendar.DAY_OF_MONTH)
    ).show()
}
